/*
 * RxJava error consumer for the concern-total request: passes each throwable's message, possibly
 * null, to LogUtils2.e.
 */
package com.draretec.voice.voice.lib.ui.presenter

import com.draretec.voice.baselib.util.LogUtils2

import io.reactivex.functions.Consumer

internal object ConcernErrorLogger: Consumer<Throwable> {
    override fun accept(t: Throwable) {
        logError(t)
    }

    private fun logError(e: Throwable) {
        LogUtils2.e(e.message)
    }
}
