package com.draretec.voice.voice.lib.bean

import com.draretec.voice.baselib.bean.RoomBean

/** The rooms picked by hand for a home tab. */
data class HomeMaunalResult(var list: List<RoomBean>? = null)
