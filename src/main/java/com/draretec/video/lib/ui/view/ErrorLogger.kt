/*
 * Consumer for RxJava error callbacks that passes each throwable, even a null one, to LogUtils2.e.
 */
package com.draretec.video.lib.ui.view

import com.draretec.voice.baselib.util.LogUtils2 as Logger
import io.reactivex.functions.Consumer

internal object ErrorLogger : Consumer<Throwable> {
    override fun accept(throwable: Throwable?) {
        logError(throwable)
    }

    private fun logError(throwable: Throwable?) = Logger.e(throwable)
}
