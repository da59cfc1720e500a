/*
 * Declares the Messages tab. The presenter loads on start and on refresh and pushes conversations,
 * the system-message summary and moment news to the view.
 */
package com.draretec.voice.im.ui.contact

import com.draretec.voice.baselib.base.BaseView
import com.draretec.voice.baselib.bean.MomentMsgLatestBean
import com.hyphenate.chat.EMConversation

/**
 * The contracts of the Messages tab (MessageListFragment, MessageListPresenter).
 */
class MessageListContact {

    interface View : BaseView {
        fun showConversations(conversations: List<EMConversation>, isRefresh: Boolean)
        /** The count of system messages and the time of the newest. */
        fun showSysMessage(count: Int, time: String?)
        fun showMomentMsg(bean: MomentMsgLatestBean)
        fun removeConversation(position: Int)
        /**
         * Has an empty default, so a view may ignore errors.
         */
        fun onError(error: Int) {}
    }

    interface Presenter {
        fun start()
        /**
         * MessageListFragment passes true from onResume and false otherwise.
         */
        fun refresh(isFromResume: Boolean)
    }
}
