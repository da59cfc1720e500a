package com.draretec.voice.voice.lib.ui.presenter

import com.draretec.voice.baselib.util.LogUtils2
import com.draretec.voice.network.exception.ApiException
import com.draretec.voice.voice.lib.utils.ApiErrorUtils
import io.reactivex.functions.Consumer

/**
 * Shared error handler that only logs, showing the API message for ApiException and the raw
 * message otherwise.
 */
internal object ErrorLogConsumer : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        logError(t)
    }

    private fun logError(e: Throwable) {
        when (e) {
            is ApiException -> LogUtils2.e(ApiErrorUtils.getErrorMessage(e))
            else -> LogUtils2.e(e.message)
        }
    }
}
