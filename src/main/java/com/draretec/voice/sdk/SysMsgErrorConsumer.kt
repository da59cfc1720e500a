/*
 * Handles errors on the system-message stream, then resubscribes.
 */
package com.draretec.voice.sdk

import io.reactivex.functions.Consumer

internal class SysMsgErrorConsumer(
    private val owner: SysMsgNoticeCallback
) : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        (e as java.lang.Throwable).printStackTrace()
        // An RxJava error ends the current subscription, so this attaches a new one to the owner's
        // subject.
        owner.subscribeMessage()
    }
}
