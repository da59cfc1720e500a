package com.draretec.voice.voice.lib.bean

import com.draretec.voice.baselib.bean.SyUserBean

/** A page of the users in a room, and how many there are in all. */
data class OnlineUserBean(var list: List<SyUserBean>? = null, var total: Long = 0)
