/*
 * Logs an RxJava error as text through LogUtils2.error, prefixed with checkUserUpgrade.
 */
package com.draretec.video.lib.ui.presenter

import com.draretec.voice.baselib.util.LogUtils2
import io.reactivex.functions.Consumer

class CheckUserUpgradeError<T> : Consumer<T> {

    override fun accept(t: T) = onError(t as Throwable)

    /**
     * String templating turns a null e into the text null rather than throwing.
     */
    fun onError(e: Throwable?) = LogUtils2.error("checkUserUpgrade $e")

    companion object {
        @JvmField
        val instance: CheckUserUpgradeError<Any> = CheckUserUpgradeError()
    }

}
