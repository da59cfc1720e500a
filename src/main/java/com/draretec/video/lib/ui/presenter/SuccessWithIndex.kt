/*
 * On an RxJava success value, sends an ACTION_UP_MIC MessageBean to the stored id through
 * MessageCenter, with the stored user as receiver and index as position.
 */
package com.draretec.video.lib.ui.presenter

import com.draretec.voice.baselib.bean.SyUserBean
import com.draretec.voice.message.center.lib.MessageCenter
import com.draretec.voice.message.center.lib.bean.MessageBean
import com.draretec.voice.message.center.lib.utils.MessageID
import com.draretec.voice.network.result.ActionResult
import com.draretec.voice.network.result.HttpResponse
import io.reactivex.functions.Consumer

/**
 * index is copied unchanged into position, so index 2 yields position 2.
 */
class SuccessWithIndex<T>(private val id: String, private val user: SyUserBean, private val index: Int) : Consumer<T> {

    override fun accept(t: T) = onResponse(t as HttpResponse<ActionResult>)

    fun onResponse(response: HttpResponse<ActionResult>) {
        MessageCenter.sendMessage(id, MessageBean(MessageID.ACTION_UP_MIC, receiver = user, position = index))
    }
}
