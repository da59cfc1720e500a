/*
 * Upload error handler, used by userInfoUpdateExt: it logs the throwable's message and then shows
 * an upload-failed toast.
 */
package com.draretec.voice.voice.lib.ui.presenter

import com.draretec.voice.baselib.util.LogUtils2
import com.draretec.voice.baselib.util.ToastUtils2
import io.reactivex.functions.Consumer

/**
 * 上传失败处理
 */
object UploadErrorConsumer :Consumer<Throwable> {

    override fun accept(e: Throwable) {
        LogUtils2.e(e.message)
        ToastUtils2.showToast("上传失败，请重试")
    }
}
