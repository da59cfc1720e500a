/*
 * Each instance is bound to one userId and user; on any response it calls
 * MessageCenter.syncMessage with them and a fixed 0, ignoring the response.
 */
package com.draretec.voice.voice.lib.ui.presenter

import com.draretec.voice.baselib.bean.SyUserBean
import com.draretec.voice.message.center.lib.MessageCenter
import com.draretec.voice.network.result.ActionResult
import com.draretec.voice.network.result.HttpResponse
import io.reactivex.functions.Consumer

/**
 * 消息同步消费者
 */
internal class MessageSyncConsumer(
    private val userId: String,
    private val user: SyUserBean
) : Consumer<HttpResponse<ActionResult>> {
    override fun accept(response: HttpResponse<ActionResult>) {
        MessageCenter.syncMessage(userId, user, 0)
    }
}
