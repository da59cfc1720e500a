/*
 * Logs only the message of an RxJava error through LogUtils2.log, without the Throwable's type or
 * stack.
 */
package com.draretec.video.lib.ui.presenter

import com.draretec.voice.baselib.util.LogUtils2
import io.reactivex.functions.Consumer

class LogErrorMessage<T> : Consumer<T> {

    override fun accept(t: T) = onError(t as Throwable)

    /**
     * A null error, or a Throwable without a message, logs null.
     */
    fun onError(e: Throwable?) = LogUtils2.log(e?.message)

    companion object {
        @JvmField
        val instance: LogErrorMessage<Any> = LogErrorMessage()
    }
}
