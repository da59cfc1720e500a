/*
 * An absent list reads as empty rather than null.
 */
package com.draretec.voice.gift.lib.bean

import com.draretec.voice.message.center.lib.bean.GiftBean

/**
 * A list of gifts: {"list":[GiftBean, ...]}.
 */
class GiftListResult {
    var list: List<GiftBean> = emptyList()
}
