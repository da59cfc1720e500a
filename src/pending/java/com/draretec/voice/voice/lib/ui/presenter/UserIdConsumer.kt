/*
 * Holds only a user id and, on any response, passes it to MessageCenter.notifyUser; the response
 * content is ignored.
 */
package com.draretec.voice.voice.lib.ui.presenter

import com.draretec.voice.message.center.lib.MessageCenter
import com.draretec.voice.network.result.ActionResult
import com.draretec.voice.network.result.HttpResponse
import io.reactivex.functions.Consumer

/**
 * 用户ID消费者
 */
internal class UserIdConsumer(
    private val userId: String
) : Consumer<HttpResponse<ActionResult>> {
    override fun accept(response: HttpResponse<ActionResult>) {
        MessageCenter.notifyUser(userId)
    }
}
