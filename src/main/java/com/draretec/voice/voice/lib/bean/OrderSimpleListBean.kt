package com.draretec.voice.voice.lib.bean

/** The strip of order cards that stands as one row of the room list. */
data class OrderSimpleListBean(var list: List<OrderSimpleBean> = ArrayList())
