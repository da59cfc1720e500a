package com.draretec.voice.voice.lib.ui.presenter

import io.reactivex.functions.Consumer

/**
 * PrintStackTraceAltConsumer prints the stack trace of the error.
 */
object PrintStackTraceAltConsumer : Consumer<Throwable> {
    override fun accept(t: Throwable) = printStack(t)

    /**
     * Behaves the same as PrintStackTraceConsumer and prints the stack trace to standard error.
     */
    fun printStack(throwable: Throwable) {
        (throwable as java.lang.Throwable).printStackTrace()
    }
}
