package com.draretec.voice.voice.lib.bean

import com.draretec.voice.baselib.bean.SyUserBean

/** A red packet taken (the extra of a getBoon message): whose packet (user) and how much (count). */
data class BoonBean(var user: SyUserBean? = null, var count: Int = 0, var redbag_id: String = "",
                    var channel: String = "", var owner_id: String = "")
