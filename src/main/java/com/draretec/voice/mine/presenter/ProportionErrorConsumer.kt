/*
 * Prints the stack trace of a failed top-up option request; nothing more happens.
 */
package com.draretec.voice.mine.presenter

import io.reactivex.functions.Consumer

object ProportionErrorConsumer : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        (t as java.lang.Throwable).printStackTrace()
    }
}
