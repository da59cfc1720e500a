/*
 * Drops RxJava errors without logging, and the cast in accept is the only work done.
 */
package com.draretec.video.lib.ui.presenter

import io.reactivex.functions.Consumer

class QuietErrorConsumer<T> : Consumer<T> {

    override fun accept(t: T) = onError(t as Throwable)

    fun onError(e: Throwable?) {
    }

    companion object {
        @JvmField
        val instance: QuietErrorConsumer<Any> = QuietErrorConsumer()
    }

}
