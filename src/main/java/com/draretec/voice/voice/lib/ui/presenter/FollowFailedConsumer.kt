/*
 * Handles a failed follow request by printing the error's stack trace and then showing the
 * follow-failed toast, without rethrowing it.
 */
package com.draretec.voice.voice.lib.ui.presenter

import com.draretec.voice.baselib.util.ToastUtils2
import com.draretec.voice.voice.lib.R
import io.reactivex.functions.Consumer

/**
 * 关注失败消费者
 */
internal object FollowFailedConsumer : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        (e as java.lang.Throwable).printStackTrace()
        ToastUtils2.showToast(R.string.chatroom_follow_failed)
    }
}
