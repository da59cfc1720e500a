/*
 * Shared RxJava error consumer that only prints each received throwable's stack trace.
 */
package com.draretec.voice.voice.lib.service

import io.reactivex.functions.Consumer

object ErrorPrinter : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        (throwable as java.lang.Throwable).printStackTrace()
    }
}
