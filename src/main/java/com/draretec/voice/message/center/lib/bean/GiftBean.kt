package com.draretec.voice.message.center.lib.bean

/**
 * Gift type codes run 1 to 5 with no gaps; each constant names one kind of gift.
 */
const val GIFT_TYPE_NORMAL = 1
const val GIFT_TYPE_VIP = 2
const val GIFT_TYPE_RANDOM = 3
const val GIFT_TYPE_PACKAGE = 4
const val GIFT_TYPE_LOVE = 5

/**
 * A gift as the server sends it; in the gift package nums is how many the user holds.
 */
data class GiftBean(var name: String? = "", var icon: String? = "", var price: Int = 0,
                    var nums: Int = 0, var vip_level: Int = 0, var pk_score: Int = 0,
                    var giftid: Int = 0, var animation: String = "", var category_id: Int = 0,
                    var extraGifts: List<GiftBean>? = null, var from: Int = 0, var currentType: Int = 0,
                    var isCombo: Boolean = false, var multisend: Int = 0)
