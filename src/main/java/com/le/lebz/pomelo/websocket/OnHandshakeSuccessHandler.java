/*
 * Called after the ack is sent and heartbeats are scheduled, so requests can follow.
 */
package com.le.lebz.pomelo.websocket;

import org.json.JSONObject;

/** The server accepted the handshake; response is its handshake body. */
public interface OnHandshakeSuccessHandler {
    void onSuccess(PomeloClient pomeloClient, JSONObject response);
}
