/*
 * A one-constant enum carrying the wire code for the login event.
 */
package com.pelnovik.hezisdk.enums;

/**
 * Events a host opens the SDK's pages for (HzSdkBean's event code); value is the code sent to the
 * server.
 */
public enum EventType {
    LOGIN("login");

    public final String value;

    EventType(String value) {
        this.value = value;
    }
}
