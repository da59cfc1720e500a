package com.draretec.voice.voice.lib.bean

/** A kind of room a user may create: can_create 1 when this user may create it. */
data class CreateRoomType(var id: Int = 0, var name: String = "", var can_create: Int = 0)
