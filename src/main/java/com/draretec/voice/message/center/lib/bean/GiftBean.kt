package com.draretec.voice.message.center.lib.bean

/**
 * Gift type codes run 1 to 5 with no gaps; each constant names one kind of gift.
 */
const val GIFT_TYPE_NORMAL = 1
const val GIFT_TYPE_VIP = 2
const val GIFT_TYPE_RANDOM = 3
const val GIFT_TYPE_PACKAGE = 4
const val GIFT_TYPE_LOVE = 5
