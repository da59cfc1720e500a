/*
 * Builds a MusicPlayRequest from ids fixed at construction. The start id and hardware type are
 * read each time bldMsg runs, so they reflect the values current at build time.
 */
package com.letv.tracker2.agnes;

import com.letv.tracker.msg.RequestBuilder;
import com.letv.tracker.msg.proto.MusicPlayRequestProto;
import com.letv.tracker2.msg.bean.Version;

import java.util.UUID;

/** A piece of music played in an app. */
public class MusicPlay extends RptMsg {
    private final String appId;
    private final String appRunId;
    private final Version version;
    /**
     * A random UUID with its dashes removed: 32 hex digits, new for every instance.
     */
    private final String playId = UUID.randomUUID().toString().replace("-", "");
    private final long timestamp = System.currentTimeMillis();

    MusicPlay(String appId, String appRunId, Version version) {
        this.appId = appId;
        this.appRunId = appRunId;
        this.version = version;
    }

    @Override
    public Object bldMsg() {
        return MusicPlayRequestProto.MusicPlayRequest.newBuilder().setAppId(appId).setAppRunId(appRunId)
                .setPlayId(playId).setCurrentTime(timestamp).setAppVersion(toVersion(version))
                .setStartId(RequestBuilder.getStartId())
                .setHardwareType(Agnes.getInstance().getHardwareType()).build();
    }
}
