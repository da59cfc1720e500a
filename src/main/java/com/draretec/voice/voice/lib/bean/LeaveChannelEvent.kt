package com.draretec.voice.voice.lib.bean

/**
 * Asks ChatRoomService to leave a room. broadcast tears the room down (server leave, callbacks,
 * music, notification, heartbeat); isLogout makes the next join log in to the message centre
 * again. channel names the room to leave; null means the room the service holds.
 */
data class LeaveChannelEvent(
    val broadcast: Boolean,
    val isLogout: Boolean = false,
    val isVideo: Boolean = false,
    val channel: String? = null
)
