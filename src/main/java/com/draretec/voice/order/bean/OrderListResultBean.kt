package com.draretec.voice.order.bean

/** One page of the order hall's anchors; hasMore tells whether a next page exists. */
data class OrderListResultBean(var list: List<OrderListBean>? = null, var hasMore: Boolean = false)
