/*
 * Listener that ClientMessageManager dispatches to once it is registered with addCallback. Because
 * every member has an empty default body, an implementer overrides only the events it cares about.
 */
package com.draretec.voice.client.message.lib.callback

import com.draretec.voice.client.message.lib.event.GlobalMsgType

/**
 * What ClientMessageManager reports from the websocket, on the main thread: the connection, the
 * answers to its requests (*Send, onLogined, onChannelJoined, onChannelLeved) and the messages
 * delivered to the user, the room channels and everyone. msg is a MessageBean as JSON. Every member
 * does nothing unless overridden.
 */
interface MessageCallback {

    /**
     * Fires after the login and the joined channels have already been resent on the new
     * connection.
     */
    fun onConnectionOpened() {}

    fun onConnectionClosing() {}

    fun onConnectionClosed() {}

    fun onConnectionFailed() {}

    /**
     * success is true when the frame's code was 0 or absent. error is the frame's error field, or
     * null.
     */
    fun onLogined(success: Boolean, error: String?) {}

    fun onGlobalMessageReceived(type: GlobalMsgType, code: Int, msg: String?) {}

    fun onGlobalMessageSend(type: GlobalMsgType, success: Boolean, error: String?) {}

    fun onUserMessageReceived(fuid: Int, tuid: Int, msg: String?) {}

    fun onUserMessageSend(success: Boolean, error: String?) {}

    fun onChannelJoined(channel: String, success: Boolean, error: String?) {}

    fun onChannelLeved(channel: String, success: Boolean, error: String?) {}

    /**
     * trid is the frame's channel parsed as an Int, and 0 when it is not numeric.
     */
    fun onChannelMessageReceived(fuid: Int, trid: Int, msg: String?) {}

    fun onChannelMessageSend(success: Boolean, error: String?) {}

    /**
     * A request with this action failed with code (non-zero).
     */
    fun onError(action: String, code: Int, msg: String) {}
}
