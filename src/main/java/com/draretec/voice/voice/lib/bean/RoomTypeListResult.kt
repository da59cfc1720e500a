package com.draretec.voice.voice.lib.bean

/** A room category of the home tabs. */
data class RoomTypeListResult(var id: Int = 0, var name: String = "")
