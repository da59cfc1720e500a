package com.draretec.voice.order.bean

/** A skill type of the order hall: one tab (its icons when selected and not) and one choice when publishing. */
data class OrderTitleTypeBean(
    var id: Int = 0,
    var title: String = "",
    var checkcover: String = "",
    var nocheckcover: String = ""
)
