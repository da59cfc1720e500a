/*
 * Combines two numbers by keeping the first as an Int and dropping the second: (3.7, 9) gives 3.
 */
package com.draretec.streamer.video.lib.ui.view

import io.reactivex.functions.BiFunction

internal object FirstIntSelector : BiFunction<Number, Number, Int> {
    override fun apply(t1: Number, t2: Number): Int {
        return t1.toInt()
    }
}
