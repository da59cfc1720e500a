/*
 * On an RxJava success value, sends an ACTION_USER_CONCERN MessageBean to the stored id through
 * MessageCenter, with the stored user as receiver and a type-0 MsgBean attached.
 */
package com.draretec.video.lib.ui.presenter

import com.draretec.voice.baselib.bean.SyUserBean
import com.draretec.voice.message.center.lib.MessageCenter
import com.draretec.voice.message.center.lib.bean.MessageBean
import com.draretec.voice.message.center.lib.utils.MessageID
import com.draretec.voice.message.center.lib.bean.MsgBean
import com.draretec.voice.network.result.ActionResult
import com.draretec.voice.network.result.HttpResponse
import io.reactivex.functions.Consumer

class AddFollowSuccessDefault<T>(private val id: String, private val user: SyUserBean) : Consumer<T> {

    override fun accept(t: T) = onResponse(t as HttpResponse<ActionResult>)

    fun onResponse(response: HttpResponse<ActionResult>) {
        // Besides the message id and receiver, only msg is set, so every other MessageBean field
        // keeps its default.
        MessageCenter.sendMessage(id, MessageBean(MessageID.ACTION_USER_CONCERN, msg = MsgBean(type = 0), receiver = user))
    }
}
