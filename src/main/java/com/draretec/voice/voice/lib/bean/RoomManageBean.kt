package com.draretec.voice.voice.lib.bean

import com.draretec.voice.baselib.bean.SyUserBean

/** A page of a room's admins (or of its removed or muted users): data, the number of pages, the total. */
data class RoomManageBean(var list: List<SyUserBean>? = null, var total: Int = 0, var data: List<SyUserBean> = emptyList(), var pageCount: Int = 0)
