package com.draretec.voice.voice.lib.bean

/** A room background: its id (roomBg), name and image; isSelect marks the chosen one in the picker. */
data class RoomBgBean(var roomBg: Int = 0, var name: String = "", var background_img: String = "", var isSelect: Boolean = false)
