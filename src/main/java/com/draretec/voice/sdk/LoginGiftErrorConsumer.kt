/*
 * RxJava error handler that only logs the throwable through LogUtils2.
 */
package com.draretec.voice.sdk

import com.draretec.voice.baselib.util.LogUtils2

import io.reactivex.functions.Consumer

object LoginGiftErrorConsumer : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        LogUtils2.e(e)
    }
}
