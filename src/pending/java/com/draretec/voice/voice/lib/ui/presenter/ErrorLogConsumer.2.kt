package com.draretec.voice.voice.lib.ui.presenter

import com.draretec.voice.baselib.util.ToastUtils2
import com.draretec.voice.network.exception.ApiException
import com.draretec.voice.voice.lib.utils.ApiErrorUtils

import io.reactivex.functions.Consumer

/**
 * Shared error handler that shows the error as a toast rather than writing a log.
 */
object ErrorLogConsumer : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        logError(e)
    }

    private fun logError(e: Throwable) {
        if (e is ApiException) {
            // API errors are mapped to a readable message; other errors show their raw message,
            // which can be null.
            ToastUtils2.show(ApiErrorUtils.getErrorMessage(e))
        } else {
            ToastUtils2.show(e.message)
        }
    }
}
