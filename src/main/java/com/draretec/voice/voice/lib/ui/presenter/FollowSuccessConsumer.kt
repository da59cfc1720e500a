/*
 * Reacts to a response by showing the follow-cancel-success toast and then posting a
 * concernChanged EventMessage on the default EventBus for any registered subscriber.
 */
package com.draretec.voice.voice.lib.ui.presenter

import com.draretec.voice.baselib.bean.EventMessage
import com.draretec.voice.baselib.constants.EventCodes
import com.draretec.voice.baselib.util.ToastUtils2
import com.draretec.voice.network.result.HttpResponse
import com.draretec.voice.voice.lib.R
import io.reactivex.functions.Consumer
import org.greenrobot.eventbus.EventBus

/**
 * 取消关注成功消费者
 */
internal object FollowSuccessConsumer : Consumer<HttpResponse<*>> {
    /**
     * The response is never read, so any emitted response triggers both steps, whatever it holds.
     */
    override fun accept(response: HttpResponse<*>) {
        ToastUtils2.showToast(R.string.chatroom_follow_cancel_success)
        EventBus.getDefault().post(
            EventMessage(EventCodes.EventCode.concernChanged())
        )
    }
}
