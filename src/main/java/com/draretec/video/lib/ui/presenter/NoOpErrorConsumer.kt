/*
 * Consumes an RxJava error by casting it to Throwable and ignoring it; onError also accepts null.
 */
package com.draretec.video.lib.ui.presenter

import io.reactivex.functions.Consumer

class NoOpErrorConsumer<T> : Consumer<T> {

    override fun accept(t: T) = onError(t as Throwable)

    fun onError(e: Throwable?) {
    }


    companion object {
        @JvmField
        val instance: NoOpErrorConsumer<Any> = NoOpErrorConsumer()
    }
}
