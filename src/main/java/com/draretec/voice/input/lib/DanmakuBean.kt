/*
 * Every property starts empty or 0, and toString leaves out danmu_id and danmu_style; isCheck is
 * never set by this class, only by whoever shows the list.
 */
package com.draretec.voice.input.lib

/**
 * One danmaku (bullet comment) option of the input bar's list, as the server sends it: its name,
 * its price in 蜜豆 per message and the VIP level that unlocks it. isCheck is the list's own
 * selection mark and is not sent or read as JSON.
 */
class DanmakuBean {
    var name: String? = ""
    var price: Int = 0
    var vip_level: Int = 0
    @Transient
    var isCheck: Boolean = false

    /** the danmaku's id and its style (1 to 4; 4 is seen in every room) */
    var danmu_id: Int = 0
    var danmu_style: Int = 0

    override fun toString(): String = "DanmakuBean(name=$name, price=$price, vip_level=$vip_level, isCheck=$isCheck)"
}
