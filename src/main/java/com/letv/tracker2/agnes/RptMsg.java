/*
 * Base type for reported messages. Subclasses implement bldMsg and use the static helpers here to
 * turn a property map and a Version into their protobuf parts.
 */
package com.letv.tracker2.agnes;

import com.letv.tracker.msg.proto.CommonMsgProto;
import com.letv.tracker2.msg.bean.Version;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A message Agnes reports: bldMsg turns what was gathered into its protobuf request (or null when
 * there is nothing to send), and Agnes drops a message whose length is over getMAXLEN.
 */
public abstract class RptMsg {
    private static final int MAXLEN = 64 * 1024;

    /**
     * Zero unless a subclass sets it; nothing in this class computes it.
     */
    protected int msglen = 0;

    public static int getMAXLEN() {
        return MAXLEN;
    }

    public int getMsglen() {
        return msglen;
    }

    public abstract Object bldMsg();

    /** The gathered properties as protobuf properties; a null value goes as "". */
    static List<CommonMsgProto.CommonMsg.Property> toProps(Map<String, String> props) {
        List<CommonMsgProto.CommonMsg.Property> ret = new ArrayList<>();
        // Order follows the map's own iteration, so a HashMap gives no fixed order.
        for (Map.Entry<String, String> e : props.entrySet()) {
            ret.add(CommonMsgProto.CommonMsg.Property.newBuilder().setKey(e.getKey())
                    .setValue(e.getValue() == null ? "" : e.getValue()).build());
        }
        return ret;
    }

    static CommonMsgProto.CommonMsg.Version toVersion(Version version) {
        CommonMsgProto.CommonMsg.Version.Builder b = CommonMsgProto.CommonMsg.Version.newBuilder();
        // A null version, or one whose string is unset, produces an empty Version message, so
        // callers can always pass the result to setAppVersion.
        if (version != null && version.hasRequiredFields()) b.setVersion(version.getVersion());
        return b.build();
    }
}
