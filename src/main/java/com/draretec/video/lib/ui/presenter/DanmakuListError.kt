/*
 * Logs an RxJava error through LogUtils2.error as a string made of getDanmakuList and the
 * Throwable's toString.
 */
package com.draretec.video.lib.ui.presenter

import com.draretec.voice.baselib.util.LogUtils2
import io.reactivex.functions.Consumer

class DanmakuListError<T> : Consumer<T> {

    /**
     * accept expects a Throwable, and any other value throws ClassCastException.
     */
    override fun accept(t: T) = onError(t as Throwable)

    fun onError(e: Throwable) = LogUtils2.error("getDanmakuList $e")

    companion object {
        @JvmField
        val instance: DanmakuListError<Any> = DanmakuListError()
    }

}
