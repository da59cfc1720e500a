package com.draretec.voice.voice.lib.bean

import com.draretec.voice.baselib.bean.RoomBean

/** A page of rooms (room list, my rooms); my rooms come as data with the number of pages. */
data class RoomListResult(var list: List<RoomBean>? = null, var data: List<RoomBean>? = null, var pageCount: Int = 0)
