/*
 * Shows the chat conversation list and keeps it current. start shows the locally held
 * conversations and asks the chat SDK to fetch the blacklist from the server. refresh, when
 * triggered from resume, subscribes to a request whose response data can be one of two types,
 * sends each type to its own view method, and shows the conversations again. deleteConversation
 * removes a conversation and its cached user info before updating the view. Request errors go to
 * ErrorLogger, which only logs them, so the view is left unchanged.
 */
package com.draretec.voice.im.ui.presenter

import com.hyphenate.EMValueCallBack
import com.hyphenate.chat.EMClient
import com.draretec.voice.baselib.base.BasePresenter
import com.draretec.voice.baselib.bean.MomentMsgLatestBean
import com.draretec.voice.baselib.bean.SystemMessageList
import com.draretec.voice.baselib.provider.SPManager
import com.draretec.voice.baselib.util.LogUtils2
import com.draretec.voice.im.ui.contact.MessageListContact
import com.draretec.voice.im.ui.model.MessageListModel
import com.draretec.voice.network.result.HttpResponse
import io.reactivex.functions.Consumer

class MessageListPresenter : BasePresenter<MessageListContact.View>(), MessageListContact.Presenter {

    var model: MessageListModel = MessageListModel()

    /**
     * A shared singleton error consumer that only logs the throwable, so a failed request leaves
     * the view unchanged.
     */
    object ErrorLogger : io.reactivex.functions.Consumer<Throwable> {
        @Throws(Exception::class)
        override fun accept(e: Throwable) {
            handleError(e)
        }

        private fun handleError(e: Throwable) {
            LogUtils2.e(e)
        }
    }

    class BlackListCallback : EMValueCallBack<List<String>> {

        override fun onSuccess(blackList: List<String>?) {
            onBlackListLoaded(blackList)
        }

        private fun onBlackListLoaded(blackList: List<String>?) {

        }

        override fun onError(p0: Int, p1: String?) {
        }

    }

    /**
     * view!! requires a view to be attached when this runs, otherwise it throws a
     * NullPointerException.
     */
    override fun start() {
        view!!.showConversations(model.getConversations(), false)
        EMClient.getInstance().contactManager().aysncGetBlackListFromServer(BlackListCallback())
    }

    /**
     * 仅在 onResume 调用时拉取最新的系统消息和动态消息
     */
    override fun refresh(isFromResume: Boolean) {
        if (isFromResume) {
            val sysMessage = model.getSysMessage()
            sysMessage.`as`(view!!.bindAutoDispose()).subscribe(Consumer<HttpResponse<out Any>> {
                LogUtils2.d(it.toString())
                // The one response type is checked at runtime: a SystemMessageList with 3 items
                // gives showSysMessage(3, create_time of item 0), while a null or empty list shows
                // nothing.
                if (it.data != null) {
                    if (it.data is SystemMessageList) {
                        val list = (it.data as SystemMessageList).list
                        if (list != null && list.isNotEmpty()) {
                            view?.showSysMessage(list.size, list[0].create_time)
                        }
                    } else if (it.data is MomentMsgLatestBean) {
                        view?.showMomentMsg(it.data as MomentMsgLatestBean)
                    }
                }
            }, ErrorLogger)
            // Shown right away rather than in the callback, so the list does not wait for the
            // asynchronous request.
            view!!.showConversations(model.getConversations(), false)
        } else {
            view!!.showConversations(model.getConversations(), false)
        }
    }

    fun deleteConversation(position: Int, username: String) {
        // The true flag asks the SDK to delete the stored messages too, and the result is whether
        // the deletion succeeded.
        val deleteConversation = EMClient.getInstance().chatManager().deleteConversation(username, true)
        // The cached user info is removed whether or not the deletion succeeded.
        SPManager.removeUserInfo(username)
        LogUtils2.d("deleteConversation  $deleteConversation  $username")
        // Only a successful deletion removes the row, so position must be the row that belongs to
        // username.
        if (deleteConversation) {
            view?.removeConversation(position)
        }
    }
}
