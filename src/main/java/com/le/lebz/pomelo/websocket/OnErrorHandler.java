/*
 * Receives socket failures, refused handshakes and unreadable handshake replies from PomeloClient.
 */
package com.le.lebz.pomelo.websocket;

/** A failed connection or handshake. */
public interface OnErrorHandler {
    void onError(Exception exception);
}
