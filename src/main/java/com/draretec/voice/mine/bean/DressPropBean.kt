/*
 * Describes a prop with its price options; the server fills every field except isSelect, which the
 * list screen sets.
 */
package com.draretec.voice.mine.bean

/**
 * A prop on sale (avatar frame or vehicle) in /sales/prop/list, and the answer of /sales/prop/buy.
 * onlyshow 1: shown only, not for sale; vip_level other than 0: worn from that VIP level on.
 */
class DressPropBean {
    var propid: Int = 0
    var name: String = ""
    var icon: String = ""
    var onlyshow: Int = 0
    var vip_level: Int = 0
    var pricelist: List<PriceBean> = emptyList()
    /** The highlighted item of the list (local). */
    var isSelect: Boolean = false
}
