/*
 * Declares the chat screen's pieces. The model does the loading and the HTTP calls and reports
 * messages and the profile through DataCallBack. The view gets errors and the results of its
 * follow, block and report requests as typed booleans.
 */
package com.draretec.voice.im.ui.contact

import android.content.Context
import com.draretec.voice.baselib.base.BaseView
import com.draretec.voice.baselib.bean.SyUserBean
import com.draretec.voice.im.bean.IMChatMultipleEntity
import com.draretec.voice.network.result.HttpResponse
import com.hyphenate.chat.EMMessage
import io.reactivex.Observable

/**
 * The contracts of the one-to-one chat (IMChatFragment, ChatPresenter, ChatModel).
 */
class ChatContact {

    companion object {
        /**
         * NO_USER is reported when the screen opened with no IM name.
         */
        enum class Error { NO_USER }

        // The kinds of request httpStateResponse reports on.
        const val typeConcernState = 0
        const val typeAddConcern = 1
        const val typeCancelConcern = 2
        /**
         * ChatPresenter reports addBlackFriend under typeBlack and removeBlackFriend under
         * typeCancelBlack.
         */
        const val typeBlack = 3
        const val typeReport = 4
        const val typeCancelBlack = 5
    }

    interface Model {
        /**
         * ChatPresenter calls initData before initConversation, so the conversation knows whose it
         * is.
         */
        fun initData(toChatUserName: String, userBean: SyUserBean?)
        fun initConversation()
        fun loadMoreHistoryNew()
        fun loadHistoryMessages(): Observable<List<EMMessage>>
        fun getMessages()
        fun getOtherUserInfo(): Observable<HttpResponse<SyUserBean>>
        fun addConcern(): Observable<HttpResponse<Any>>
        fun deleteConcern(): Observable<HttpResponse<Any>>
        fun getConfirmConcern(): Observable<HttpResponse<Any>>
        fun deleteFriend()
        fun reportFriend(): Observable<HttpResponse<Any>>
        fun isHaveMessageFromOthers(): Boolean
        /**
         * ChatPresenter uses this to skip messages from other chats before it refreshes.
         */
        fun isCurrentConversation(message: EMMessage): Boolean
        fun destroy()
    }

    /** What the chat screen is told of its messages and partner. */
    interface DataCallBack {
        fun onMessagesReturn(messages: List<IMChatMultipleEntity>)
        fun onErrorOccur(e: Throwable)
        fun onUserInfoLoaded(userInfo: SyUserBean?)

        /** The model's names for the two above. */
        fun onLoaded(messages: List<IMChatMultipleEntity>) = onMessagesReturn(messages)
        /**
         * Both defaults forward, so an implementer only writes onMessagesReturn and onErrorOccur.
         */
        fun onError(e: Throwable) = onErrorOccur(e)
    }

    interface View : BaseView {
        fun onError(error: Error)
        fun getActivityContext(): Context?
        /** The result of a follow, block or report request (type: typeAddConcern, ...). */
        fun httpStateResponse(type: Int, success: Boolean)
    }
}
