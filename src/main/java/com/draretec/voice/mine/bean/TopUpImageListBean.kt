/*
 * Wraps the banners in a mutable list that starts empty.
 */
package com.draretec.voice.mine.bean

/** Answer of /sales/charge/images: the top-up screen's banner images. */
class TopUpImageListBean {
    var list: MutableList<TopUpImageBean> = mutableListOf()
}
