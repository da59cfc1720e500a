/*
 * Combines an Int and a Long by keeping the Int: apply(7, 100L) gives 7.
 */
package com.draretec.video.lib.ui.view

import io.reactivex.functions.BiFunction

internal object FirstValueFunction : BiFunction<Int, Long, Int> {
    override fun apply(t1: Int, l: Long) = t1
}
