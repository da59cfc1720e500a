package com.draretec.voice.voice.lib.bean

/** The password of a locked room, for its owner and admins. */
data class RoomPassword(var password: String? = null)
