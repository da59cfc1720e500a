/*
 * Rx error consumer that writes any Throwable from a stream to the error log.
 */
package com.draretec.voice.share.util

import com.draretec.voice.baselib.util.LogUtils2
import io.reactivex.functions.Consumer

object LogErrorConsumer : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        logError(t)
    }

    fun logError(e: Throwable) {
        LogUtils2.e("error " + e)
    }

}
