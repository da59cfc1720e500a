/*
 * Wraps the top-up packages in a mutable list that starts empty.
 */
package com.draretec.voice.mine.bean

/** Answer of /sales/charge/list: the top-up packages. */
class TopUpProportionList {
    var list: MutableList<TopUpProportion> = mutableListOf()
}
