/*
 * Hands a Throwable from an RxJava error callback to LogUtils2.log, and the companion instance is
 * one shared stateless object.
 */
package com.draretec.video.lib.ui.presenter

import com.draretec.voice.baselib.util.LogUtils2
import io.reactivex.functions.Consumer

class LogThrowableConsumer<T> : Consumer<T> {

    override fun accept(t: T) = onError(t as Throwable)

    fun onError(e: Throwable?) = LogUtils2.log(e)

    companion object {
        @JvmField
        val instance: LogThrowableConsumer<Any> = LogThrowableConsumer()
    }
}
