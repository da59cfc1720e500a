/*
 * Silently drops errors from the image list request without notifying the view.
 */
package com.draretec.voice.mine.presenter

import io.reactivex.functions.Consumer

object ImageListErrorConsumer : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        //ignore this error
    }
}
