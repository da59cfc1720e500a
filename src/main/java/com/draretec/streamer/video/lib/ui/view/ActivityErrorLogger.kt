/*
 * Error consumer for Rx subscriptions that passes every throwable, even null, to the shared error
 * log.
 */
package com.draretec.streamer.video.lib.ui.view

import com.draretec.voice.baselib.util.LogUtils2
import io.reactivex.functions.Consumer

internal object ActivityErrorLogger : Consumer<Throwable> {
    override fun accept(it: Throwable?) {
        LogUtils2.logError(it)
    }
}
