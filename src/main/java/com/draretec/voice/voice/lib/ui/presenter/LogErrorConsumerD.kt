/*
 * Passes any Throwable it receives to LogUtils2.log and swallows it without rethrowing.
 */
package com.draretec.voice.voice.lib.ui.presenter

import com.draretec.voice.baselib.util.LogUtils2
import io.reactivex.functions.Consumer

internal object LogErrorConsumerD : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        LogUtils2.log(e)
    }
}
