/*
 * Logs any Throwable from the user upgrade check through LogUtils2.error, prefixing its string
 * form, and never rethrows it.
 */
package com.draretec.voice.voice.lib.ui.presenter

import com.draretec.voice.baselib.util.LogUtils2
import io.reactivex.functions.Consumer

/**
 * 检查升级错误消费者
 */
internal object CheckUpgradeErrorConsumer : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        LogUtils2.error("checkUserUpgrade $e")
    }
}
