/*
 * Runs the wrapped callback once for each emitted string and ignores the string's value.
 */
package com.draretec.streamer.video.lib.ui.view

import io.reactivex.functions.Consumer

internal class CallbackConsumer(private val callback: () -> Unit) : Consumer<String> {
    override fun accept(it: String?) {
        callback.invoke()
    }
}
