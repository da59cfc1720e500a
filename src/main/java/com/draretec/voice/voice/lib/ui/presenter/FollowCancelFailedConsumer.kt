/*
 * Handles a failed unfollow request by printing the error's stack trace and then showing the
 * follow-cancel-failed toast; the error is not rethrown.
 */
package com.draretec.voice.voice.lib.ui.presenter

import com.draretec.voice.baselib.util.ToastUtils2
import com.draretec.voice.voice.lib.R
import io.reactivex.functions.Consumer

/**
 * 取消关注失败消费者
 */
internal object FollowCancelFailedConsumer : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        (e as java.lang.Throwable).printStackTrace()
        ToastUtils2.showToast(R.string.chatroom_follow_cancel_failed)
    }
}
