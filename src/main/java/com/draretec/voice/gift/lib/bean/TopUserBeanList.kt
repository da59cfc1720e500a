/*
 * An absent list reads as empty rather than null.
 */
package com.draretec.voice.gift.lib.bean

/**
 * The answer of GiftService's rank calls: the users ranked by the gifts' value (sum), highest first.
 */
class TopUserBeanList {
    var list: List<TopUserBean> = ArrayList()
}
