/*
 * Logs any throwable it receives under the "momentMsg" tag with its message, for use as an RxJava
 * error callback.
 */
package com.draretec.voice.mine.view.fragment

import com.draretec.voice.baselib.util.LogUtils2
import io.reactivex.functions.Consumer

internal object MomentErrorConsumer : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        onMomentError(t)
    }

    fun onMomentError(error: Throwable) {
        LogUtils2.e("momentMsg", error.message)
    }
}
