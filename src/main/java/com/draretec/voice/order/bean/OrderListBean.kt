package com.draretec.voice.order.bean

import com.draretec.voice.baselib.bean.OrderSkillBean
import com.draretec.voice.baselib.bean.SyUserBean

/** One anchor of the order hall: the user, whether live (liveStatus 1) and in which room, the skills and voice tone. */
data class OrderListBean(
    var userinfo: SyUserBean = SyUserBean(),
    var liveStatus: Int = 0,
    var liveRoom: Int = 0,
    var skillInfo: List<OrderSkillBean>? = null,
    var sound: String? = ""
)
