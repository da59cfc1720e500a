/*
 * Prints the stack trace of a failed wallet request; the view is not told.
 */
package com.draretec.voice.mine.presenter

import io.reactivex.functions.Consumer

object WalletErrorConsumer : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        (t as java.lang.Throwable).printStackTrace()
    }
}
