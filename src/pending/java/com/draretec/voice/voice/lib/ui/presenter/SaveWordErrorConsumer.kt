package com.draretec.voice.voice.lib.ui.presenter

import com.draretec.voice.baselib.util.LogUtils
import com.draretec.voice.baselib.util.ToastUtils
import io.reactivex.functions.Consumer

object SaveWordErrorConsumer : Consumer<Throwable> {

    /**
     * Logs the error and asks the user to try the save again.
     */
    override fun accept(e: Throwable) {
        LogUtils.e(e.message)
        ToastUtils.showToast("保存失败，请重试")
    }
}
