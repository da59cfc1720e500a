/*
 * Error consumer for the message stream: it prints the stack trace, then asks the callback to
 * reset its handler.
 */
package com.draretec.voice.voice.lib.service

import io.reactivex.functions.Consumer

/**
 * 消息处理错误回调
 */
class MessageErrorHandler(private val callback: MessageCallback) : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        handleError(throwable)
    }

    private fun handleError(error: Throwable) {
        (error as java.lang.Throwable).printStackTrace()
        callback.resetHandler()
    }
}
