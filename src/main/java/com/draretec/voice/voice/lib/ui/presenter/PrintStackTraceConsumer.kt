/*
 * Error consumer that prints each throwable's stack trace to standard error and swallows it.
 */
package com.draretec.voice.voice.lib.ui.presenter

import io.reactivex.functions.Consumer

object PrintStackTraceConsumer : Consumer<Throwable> {
    override fun accept(t: Throwable) = printStack(t)

    fun printStack(throwable: Throwable) {
        (throwable as java.lang.Throwable).printStackTrace()
    }
}
