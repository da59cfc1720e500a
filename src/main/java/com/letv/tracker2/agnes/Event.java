/*
 * Collects an event's properties in a map and builds its EventRequest on demand from the fixed
 * ids, the creation timestamp and the properties. The start id and hardware type are the ones
 * current when bldMsg runs. Widget.createEvent sets widgetId directly through package access, and
 * the request carries a widget id only when it is set.
 */
package com.letv.tracker2.agnes;

import com.letv.tracker.msg.RequestBuilder;
import com.letv.tracker.msg.proto.EventRequestProto;
import com.letv.tracker2.enums.EventType;
import com.letv.tracker2.enums.Key;
import com.letv.tracker2.msg.bean.Version;

import java.util.HashMap;
import java.util.Map;

/** An event of an app (or of one of its widgets), with its properties; App and Widget create it. */
public class Event extends RptMsg {
    final String appId;
    final String appRunId;
    final Version version;
    final String eventId;
    String widgetId;
    final Map<String, String> props = new HashMap<>();
    /**
     * Fixed when the event is created, so the request reports creation time rather than send time.
     */
    final long timestamp = System.currentTimeMillis();

    Event(String appId, String appRunId, Version version, EventType type) {
        this(appId, appRunId, version, type.getEventId());
    }

    Event(String appId, String appRunId, Version version, String type) {
        this.appId = appId;
        this.appRunId = appRunId;
        this.version = version;
        this.eventId = type;
    }

    public void addProp(String key, String value) {
        // A key that Key.isExsited reports is stored as "ERR:" plus the key, so a free-form key
        // cannot overwrite one of Key's ids. A null value becomes "", and a repeated key replaces
        // the earlier value.
        if (!Key.isExsited(key)) {
            props.put(key, value == null ? "" : value);
        } else {
            props.put("ERR:" + key, value == null ? "" : value);
        }
    }

    public void addProp(Key key, String value) {
        props.put(key.getKeyId(), value == null ? "" : value);
    }

    @Override
    public Object bldMsg() {
        EventRequestProto.EventRequest.Builder b = EventRequestProto.EventRequest.newBuilder()
                .setAppId(appId).setAppRunId(appRunId).setEventId(eventId)
                .setCurrentTime(timestamp).addAllProps(toProps(props))
                .setAppVersion(toVersion(version))
                .setStartId(RequestBuilder.getStartId())
                .setHardwareType(Agnes.getInstance().getHardwareType());
        if (widgetId != null) b.setWidgetId(widgetId);
        return b.build();
    }
}
