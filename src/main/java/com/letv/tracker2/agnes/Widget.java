/*
 * Holds a widget's ids and builds its WidgetRequest. createEvent hands out events that carry the
 * same app ids and version plus this widget's id.
 */
package com.letv.tracker2.agnes;

import com.letv.tracker.msg.RequestBuilder;
import com.letv.tracker.msg.proto.WidgetRequestProto;
import com.letv.tracker2.enums.EventType;
import com.letv.tracker2.msg.bean.Version;

/** A widget of an app; its events carry the widget's id. */
public class Widget extends RptMsg {
    private final String appId;
    private final String appRunId;
    private final Version version;
    private final String widgetId;
    private final long timestamp = System.currentTimeMillis();

    Widget(String appId, String appRunId, Version version, String widgetId) {
        this.appId = appId;
        this.appRunId = appRunId;
        this.version = version;
        this.widgetId = widgetId;
    }

    public Event createEvent(EventType type) {
        Event e = new Event(appId, appRunId, version, type);
        // Set after construction because Event's constructors take no widget id; Event.bldMsg adds
        // it to the request only when it is non-null.
        e.widgetId = widgetId;
        return e;
    }

    @Override
    public Object bldMsg() {
        return WidgetRequestProto.WidgetRequest.newBuilder().setAppId(appId).setAppRunId(appRunId)
                .setWidgetId(widgetId).setCurrentTime(timestamp).setAppVersion(toVersion(version))
                .setStartId(RequestBuilder.getStartId())
                .setHardwareType(Agnes.getInstance().getHardwareType()).build();
    }
}
