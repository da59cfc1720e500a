/*
 * Accepts any Throwable and discards it, with no log, toast or rethrow.
 */
package com.draretec.voice.voice.lib.ui.presenter

import io.reactivex.functions.Consumer

/**
 * 空操作的错误消费者（抑制错误）
 */
internal object NoOpErrorConsumerB : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        // 忽略错误
    }
}
