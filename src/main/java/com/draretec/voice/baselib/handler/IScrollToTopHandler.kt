/*
 * Lets a caller check the list's position and scroll it to its top.
 */
package com.draretec.voice.baselib.handler

/** A page whose list can be scrolled back to its top (a second tap on its tab). */
interface IScrollToTopHandler {
    fun isAlreadyTop(): Boolean
    fun scrollToTop()
}
