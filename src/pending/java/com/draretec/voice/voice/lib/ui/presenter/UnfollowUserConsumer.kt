/*
 * Each instance is bound at construction to one userId and user; on any response it forwards both
 * to MessageCenter.onUnfollowUser without reading the response.
 */
package com.draretec.voice.voice.lib.ui.presenter

import com.draretec.voice.baselib.bean.SyUserBean
import com.draretec.voice.message.center.lib.MessageCenter
import com.draretec.voice.network.result.ActionResult
import com.draretec.voice.network.result.HttpResponse
import io.reactivex.functions.Consumer

/**
 * 取消关注用户消费者
 */
internal class UnfollowUserConsumer(
    private val userId: String,
    private val user: SyUserBean
) : Consumer<HttpResponse<ActionResult>> {
    override fun accept(response: HttpResponse<ActionResult>) {
        MessageCenter.onUnfollowUser(userId, user)
    }
}
