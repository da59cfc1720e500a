/*
 * Handles a successful follow request by sending a MessageBean tagged ACTION_USER_CONCERN to the
 * stored id through MessageCenter, with the stored user as receiver.
 */
package com.draretec.video.lib.ui.presenter

import com.draretec.voice.baselib.bean.SyUserBean
import com.draretec.voice.message.center.lib.MessageCenter
import com.draretec.voice.message.center.lib.bean.MessageBean
import com.draretec.voice.message.center.lib.utils.MessageID
import com.draretec.voice.network.result.ActionResult
import com.draretec.voice.network.result.HttpResponse
import io.reactivex.functions.Consumer

class AddFollowSuccess<T>(private val id: String, private val user: SyUserBean) : Consumer<T> {

    /**
     * Any value that is not an HttpResponse makes this cast throw ClassCastException.
     */
    override fun accept(t: T) = onResponse(t as HttpResponse<ActionResult>)

    fun onResponse(response: HttpResponse<ActionResult>) {
        MessageCenter.sendMessage(id, MessageBean(MessageID.ACTION_USER_CONCERN, receiver = user))
    }
}
