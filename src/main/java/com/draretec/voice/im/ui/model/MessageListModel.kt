/*
 * Supplies the Messages tab with its data: local conversations from the IM SDK and the system
 * messages from the server.
 */
package com.draretec.voice.im.ui.model

import com.draretec.voice.network.base.BaseHttpLoader
import com.draretec.voice.network.result.HttpResponse
import com.draretec.voice.network.service.ApiEndpoints
import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMConversation
import io.reactivex.Observable

class MessageListModel {

    /** The one-to-one conversations that hold messages, the latest message first. */
    fun getConversations(): List<EMConversation> {
        return EMClient.getInstance().chatManager().allConversations.values
                .filter { it.type == EMConversation.EMConversationType.Chat && it.allMsgCount > 0 }
                .sortedByDescending { it.lastMessage.msgTime }
    }

    /** The system messages of the signed-in user. */
    fun getSysMessage(): Observable<HttpResponse<out Any>> {
        // The map only widens the response type so it fits the declared return type.
        return BaseHttpLoader.observeSync(ApiEndpoints.UserApi.getSystemMessages(), false).map { it as HttpResponse<out Any> }
    }
}
