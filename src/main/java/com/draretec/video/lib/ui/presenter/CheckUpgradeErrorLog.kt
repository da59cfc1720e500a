/*
 * Logs the Throwable from an RxJava error callback through LogUtils2.log, and its shared Any-typed
 * instance fits a stream of any type.
 */
package com.draretec.video.lib.ui.presenter

import com.draretec.voice.baselib.util.LogUtils2
import io.reactivex.functions.Consumer

class CheckUpgradeErrorLog<T> : Consumer<T> {
    override fun accept(t: T) = onError(t as Throwable)

    fun onError(e: Throwable) = LogUtils2.log(e)

    companion object {
        @JvmField
        val instance: CheckUpgradeErrorLog<Any> = CheckUpgradeErrorLog()
    }
}
