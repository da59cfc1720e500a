package com.draretec.voice.voice.lib.bean

/**
 * Posted when a single-room screen opens, with its room type ("2" the anchor's video room), so a
 * screen of another type can close its session.
 */
data class OpenSingleRoomEvent(val type: String)
