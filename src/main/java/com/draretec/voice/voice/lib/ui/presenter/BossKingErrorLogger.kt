/*
 * RxJava error consumer that logs the throwable, prefixed by getRoomBossKing, through LogUtils2.e
 * and does not rethrow it.
 */
package com.draretec.voice.voice.lib.ui.presenter

import com.draretec.voice.baselib.util.LogUtils2
import io.reactivex.functions.Consumer

object BossKingErrorLogger : Consumer<Throwable> {
    override fun accept(t: Throwable) = logBossKingError(t)

    fun logBossKingError(throwable: Throwable) {
        LogUtils2.e("getRoomBossKing $throwable")
    }
}
