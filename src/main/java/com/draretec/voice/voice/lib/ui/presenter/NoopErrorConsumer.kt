/*
 * Error consumer that drops every throwable, with no logging and no rethrow.
 */
package com.draretec.voice.voice.lib.ui.presenter

import io.reactivex.functions.Consumer

object NoopErrorConsumer : Consumer<Throwable> {
    override fun accept(t: Throwable) = ignoreError(t)

    fun ignoreError(throwable: Throwable) {
    }
}
