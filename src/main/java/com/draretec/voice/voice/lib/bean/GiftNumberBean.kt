package com.draretec.voice.voice.lib.bean

/** A count the gift panel offers (ChatRoomGiftNumberPop): how many, and its name. */
class GiftNumberBean(var num: Int = 1, var name: String? = "")

/** The counts offered, from the boot config's multisend list or GiftNumberSimple's defaults. */
class GiftNumberBeanList(var list: List<GiftNumberBean> = emptyList())
