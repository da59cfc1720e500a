package com.draretec.voice.voice.lib.ui.presenter

import io.reactivex.functions.Consumer

/**
 * IgnoreErrorConsumer discards the error without handling it.
 */
object IgnoreErrorConsumer : Consumer<Throwable> {
    override fun accept(t: Throwable) = ignoreError(t)
    /**
     * Swallows the error so an onError path does nothing, and the stream still ends.
     */
    fun ignoreError(throwable: Throwable) {
    }
}
