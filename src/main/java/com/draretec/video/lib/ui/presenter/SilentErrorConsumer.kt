/*
 * accept casts the value to a non-null Throwable, so a null value throws; any other error is
 * dropped.
 */
package com.draretec.video.lib.ui.presenter

import io.reactivex.functions.Consumer

class SilentErrorConsumer<T> : Consumer<T> {

    override fun accept(t: T) = onError(t as Throwable)

    fun onError(e: Throwable) {

    }

    companion object {
        @JvmField
        val instance: SilentErrorConsumer<Any> = SilentErrorConsumer()
    }
}
