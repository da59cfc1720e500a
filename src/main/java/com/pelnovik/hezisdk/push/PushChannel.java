/*
 * Lists the supported push services with fixed numeric ids.
 */
package com.pelnovik.hezisdk.push;

/**
 * The push services whose ids and clicks the SDK reports; type is the number sent for each.
 */
public enum PushChannel {
    /**
     * The numbers come from the constructor, not from ordinal(), so reordering the constants keeps
     * them.
     */
    JPush(1), GeTui(2), LeanCloud(3);

    private final int type;

    PushChannel(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
