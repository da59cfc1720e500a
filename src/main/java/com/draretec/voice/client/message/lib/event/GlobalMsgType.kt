/*
 * Tells the two global broadcast actions apart for onGlobalMessageReceived and
 * onGlobalMessageSend.
 */
package com.draretec.voice.client.message.lib.event

/**
 * The two global broadcasts: GLOBAL_CHANNEL is the all-server horn (EventActions 1003),
 * GLOBAL_USER the text notice to every user (1004).
 */
enum class GlobalMsgType {
    GLOBAL_CHANNEL,
    GLOBAL_USER
}
