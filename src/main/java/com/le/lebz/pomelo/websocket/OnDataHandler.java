/*
 * PomeloClient calls it once, on the socket thread, with the response whose id matched.
 */
package com.le.lebz.pomelo.websocket;

import com.le.lebz.pomelo.protocol.PomeloMessage;

/** The answer to one request. */
public interface OnDataHandler {
    void onData(PomeloMessage.Message message);
}
