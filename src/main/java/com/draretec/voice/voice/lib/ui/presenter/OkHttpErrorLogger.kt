/*
 * Error consumer that logs the throwable's string form, prefixed with okhttp error, through
 * LogUtils2.log and swallows it.
 */
package com.draretec.voice.voice.lib.ui.presenter

import com.draretec.voice.baselib.util.LogUtils2
import io.reactivex.functions.Consumer

object OkHttpErrorLogger : Consumer<Throwable> {
    override fun accept(t: Throwable) = logOkHttpError(t)

    fun logOkHttpError(throwable: Throwable) {
        LogUtils2.log("okhttp error $throwable")
    }
}
