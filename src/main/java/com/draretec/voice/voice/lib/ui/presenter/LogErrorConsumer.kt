/*
 * Shared RxJava error handler that only logs the throwable's message, nothing more.
 */
package com.draretec.voice.voice.lib.ui.presenter

import com.draretec.voice.baselib.util.LogUtils2
import io.reactivex.functions.Consumer

object LogErrorConsumer : Consumer<Throwable> {

    override fun accept(e: Throwable) {
        LogUtils2.e(e.message)
    }
}
