/*
 * Error handler for saving the chosen word: it logs the throwable's message and then shows a
 * save-failed toast.
 */
package com.draretec.voice.voice.lib.ui.presenter

import com.draretec.voice.baselib.util.LogUtils2
import com.draretec.voice.baselib.util.ToastUtils2
import io.reactivex.functions.Consumer

object SaveWordErrorConsumer : Consumer<Throwable> {

    override fun accept(e: Throwable) {
        LogUtils2.e(e.message)
        ToastUtils2.showToast("保存失败，请重试")
    }
}
