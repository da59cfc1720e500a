package com.draretec.voice.voice.lib.ui.presenter

import com.draretec.voice.baselib.util.LogUtils2
import com.draretec.voice.baselib.util.ToastUtils2
import com.draretec.voice.network.exception.ApiException
import com.draretec.voice.voice.lib.utils.ApiErrorUtils
import io.reactivex.functions.Consumer

/**
 * Shared error handler that logs and shows the error as a toast: the API message for ApiException
 * and the raw message otherwise.
 */
internal object ErrorLogConsumer : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        logError(t)
    }

    private fun logError(e: Throwable) {
        when (e) {
            is ApiException -> LogUtils2.e(ApiErrorUtils.getErrorMessage(e)).also { ToastUtils2.show(ApiErrorUtils.getErrorMessage(e)) }
            else -> LogUtils2.e(e.message).also { ToastUtils2.show(e.message) }
        }
    }
}
