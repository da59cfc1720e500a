/*
 * list is null when the answer has no list.
 */
package com.draretec.voice.gift.lib.bean

/**
 * The props of one category: {"list":[PropBean, ...]}.
 */
class PropResultBean {
    var list: List<PropBean>? = null
}
