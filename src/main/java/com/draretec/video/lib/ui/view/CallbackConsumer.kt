/*
 * Consumer of strings that ignores the value and runs the callback.
 */
package com.draretec.video.lib.ui.view

import io.reactivex.functions.Consumer

internal class CallbackConsumer(private val callback: () -> Unit) : Consumer<String> {
    override fun accept(s: String?) {
        callback()
    }
}
