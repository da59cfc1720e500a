package com.draretec.voice.order.bean

import com.draretec.voice.baselib.bean.OrderSkillBean

/** An anchor's skills (OrderPersonPresenter shows data). */
data class OrderSkillResultBean(var data: List<OrderSkillBean> = emptyList())
