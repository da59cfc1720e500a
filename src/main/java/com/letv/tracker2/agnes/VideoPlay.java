/*
 * Builds a PlayRequest for a video play. App id, run id, version, play id and timestamp are fixed
 * at construction, and the start id and hardware type are read at build time.
 */
package com.letv.tracker2.agnes;

import com.letv.tracker.msg.RequestBuilder;
import com.letv.tracker.msg.proto.PlayRequestProto;
import com.letv.tracker2.msg.bean.Version;

import java.util.UUID;

/** A video played in an app. */
public class VideoPlay extends RptMsg {
    private final String appId;
    private final String appRunId;
    private final Version version;
    /**
     * New for each instance, so every video play gets its own 32-character id.
     */
    private final String playId = UUID.randomUUID().toString().replace("-", "");
    private final long timestamp = System.currentTimeMillis();

    VideoPlay(String appId, String appRunId, Version version) {
        this.appId = appId;
        this.appRunId = appRunId;
        this.version = version;
    }

    @Override
    public Object bldMsg() {
        return PlayRequestProto.PlayRequest.newBuilder().setAppId(appId).setAppRunId(appRunId)
                .setPlayId(playId).setCurrentTime(timestamp).setAppVersion(toVersion(version))
                .setStartId(RequestBuilder.getStartId())
                .setHardwareType(Agnes.getInstance().getHardwareType()).build();
    }
}
