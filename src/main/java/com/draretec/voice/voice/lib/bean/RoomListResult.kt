package com.draretec.voice.voice.lib.bean

import com.draretec.voice.baselib.bean.RoomBean

/** A page of rooms (room list, my rooms). */
data class RoomListResult(var list: List<RoomBean>? = null)
