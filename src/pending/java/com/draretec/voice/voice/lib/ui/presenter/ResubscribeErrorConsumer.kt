/*
 * Error consumer that prints the stack trace, then calls RoomEventHandler.resubscribe with the
 * handler given at construction.
 */
package com.draretec.voice.voice.lib.ui.presenter

import io.reactivex.functions.Consumer

class ResubscribeErrorConsumer(private val outer: RoomEventHandler) : Consumer<Throwable> {
    override fun accept(t: Throwable) = handleError(t)

    fun handleError(throwable: Throwable) {
        throwable.printStackTrace()
        RoomEventHandler.resubscribe(outer)
    }
}
