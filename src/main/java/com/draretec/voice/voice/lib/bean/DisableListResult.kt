package com.draretec.voice.voice.lib.bean

import com.draretec.voice.baselib.bean.SyUserBean

/** A page of the users removed from or muted in a room: data, with the number of pages. */
data class DisableListResult(var list: List<SyUserBean>? = null, var data: List<SyUserBean> = emptyList(), var pageCount: Int = 0)
