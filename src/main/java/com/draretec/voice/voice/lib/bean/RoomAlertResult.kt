package com.draretec.voice.voice.lib.bean

/** The notices shown over the room list. */
data class RoomAlertResult(var content: String = "")
