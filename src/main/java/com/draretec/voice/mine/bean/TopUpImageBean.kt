/*
 * Holds one banner's image address, which is null when the answer omits it.
 */
package com.draretec.voice.mine.bean

/** One banner image of the top-up screen. */
class TopUpImageBean {
    var image: String? = null
}
