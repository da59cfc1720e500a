/*
 * Wraps one attachment download as an Observable: the SDK's status callback is hooked to the
 * emitter, then the download starts.
 */
package com.draretec.voice.im.provider

import com.hyphenate.EMCallBack
import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMFileMessageBody
import com.hyphenate.chat.EMMessage
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import java.io.IOException

/**
 * Downloads the file of a voice or image message; emits its local path once it is there.
 */
class DownloadOnSubscribe(private val message: EMMessage) : ObservableOnSubscribe<Any> {
    override fun subscribe(emitter: ObservableEmitter<Any>) {
        // The callback is set before the download starts, so no result can arrive without a
        // listener.
        message.setMessageStatusCallback(object : EMCallBack {
            override fun onSuccess() {
                // The body is cast to a file body, so only file messages may be passed in.
                emitter.onNext((message.body as EMFileMessageBody).localUrl)
                emitter.onComplete()
            }

            override fun onError(code: Int, error: String?) {
                // tryOnError does not throw if the subscriber has already gone.
                emitter.tryOnError(IOException("download failed: $code $error"))
            }

            override fun onProgress(progress: Int, status: String?) {}
        })
        EMClient.getInstance().chatManager().downloadAttachment(message)
    }
}
