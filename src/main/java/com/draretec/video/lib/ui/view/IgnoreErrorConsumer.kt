/*
 * The empty accept body means errors routed here vanish without logging.
 */
package com.draretec.video.lib.ui.view

import io.reactivex.functions.Consumer

/**
 * Des 不处理错误
 */
internal object IgnoreErrorConsumer : Consumer<Throwable> {
    override fun accept(throwable: Throwable?) {
    }
}
