package com.draretec.voice.voice.lib.bean

/** A kind of room a user may create. */
data class CreateRoomType(var id: Int = 0, var name: String = "")
