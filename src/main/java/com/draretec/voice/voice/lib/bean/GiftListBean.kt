package com.draretec.voice.voice.lib.bean

import com.draretec.voice.message.center.lib.bean.GiftBean

/** The gifts of one page of the gift panel (one gift type). */
class GiftListBean(var list: List<GiftBean> = emptyList())
