/*
 * Error consumer that drops every throwable without logging or rethrowing it.
 */
package com.draretec.streamer.video.lib.ui.view

import io.reactivex.functions.Consumer

internal object IgnoreErrorConsumer : Consumer<Throwable> {
    override fun accept(it: Throwable?) {/*ignore*/
    }
}
