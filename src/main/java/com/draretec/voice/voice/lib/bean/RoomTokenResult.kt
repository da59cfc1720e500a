package com.draretec.voice.voice.lib.bean

/**
 * Fresh room tokens: xlToken for signalling, mtToken for the voice channel (the mic).
 */
data class RoomTokenResult(
    val xlToken: String = "",
    val mtToken: String = ""
)
