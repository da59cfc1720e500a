package com.draretec.voice.voice.lib.bean

import com.draretec.voice.baselib.bean.SyUserBean

/** A page of a room's admins. */
data class RoomManageBean(var list: List<SyUserBean>? = null, var total: Int = 0)
