/*
 * Drives the one-to-one chat. loadUserInfo must run first, because it gives the model the
 * partner's IM name that every send and refresh uses. Message lists and errors go out through the
 * DataCallBack, which setDataCallBack also hands to the model; follow and block results go to the
 * view as httpStateResponse. Each send attaches the sender's profile and a status callback that
 * refreshes the list.
 */
package com.draretec.voice.im.ui.presenter

import android.app.Activity
import com.draretec.voice.baselib.base.BasePresenter
import com.draretec.voice.baselib.bean.SyUserBean
import com.draretec.voice.baselib.provider.SPManager
import com.draretec.voice.baselib.util.GsonUtils
import com.draretec.voice.baselib.util.LogUtils2
import com.draretec.voice.im.bean.IMRedPacketBean
import com.draretec.voice.im.provider.MessageStatusCallback
import com.draretec.voice.im.ui.contact.ChatContact
import com.draretec.voice.im.ui.model.ChatModel
import com.draretec.voice.im.utils.IMConstant
import com.draretec.voice.im.utils.MessageContentFormatter
import com.draretec.voice.network.base.BaseHttpLoader
import com.draretec.voice.network.result.HttpResponse
import com.hyphenate.EMCallBack
import com.hyphenate.EMError
import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMMessage
import com.hyphenate.exceptions.HyphenateException
import io.reactivex.Observable

/**
 * The one-to-one chat with the user of the screen's "emId" (ChatActivity's intent, with the
 * "syUserBean" profile when the caller has it): loads and sends its messages, follow and block.
 */
class ChatPresenter : BasePresenter<ChatContact.View>() {

    private val model = ChatModel()
    private var dataCallBack: ChatContact.DataCallBack? = null

    /**
     * Both hold the same callback, so results from the model and from this presenter reach the
     * screen alike.
     */
    fun setDataCallBack(callBack: ChatContact.DataCallBack) {
        dataCallBack = callBack
        model.dataCallBack = callBack
    }

    /** Reads the partner from the screen's intent, opens the conversation and loads the profile. */
    fun loadUserInfo() {
        // A fragment shown inside a room (ChatRoomIMChatFragment) gets the partner as its arguments.
        val args = (view as? android.support.v4.app.Fragment)?.arguments ?: (view?.getActivityContext() as? Activity)?.intent?.extras
        // A missing IM name becomes empty, and the load then ends with NO_USER below.
        val emId = args?.getString(IMConstant.EXTRA_EM_ID) ?: ""
        var userBean: SyUserBean? = args?.getParcelable(IMConstant.EXTRA_SY_USER_BEAN)
        // Without a profile in the arguments, the one cached for that IM name is used.
        if (userBean == null && emId.isNotEmpty()) userBean = SPManager.getUserInfo(emId)
        if (emId.isEmpty()) {
            view?.onError(ChatContact.Companion.Error.NO_USER)
            return
        }
        MessageContentFormatter.checkLogin()
        // initData must come before initConversation, which opens the conversation for that name.
        model.initData(emId, userBean)
        model.initConversation()
        // The known profile shows at once; the server answer below replaces it when it comes back
        // with data.
        dataCallBack?.onUserInfoLoaded(userBean)
        // A profile without a user id (0) is not fetched from the server.
        if (userBean != null && userBean.userid != 0) {
            // view!! means this must run while the view is attached. The subscription ends with
            // the view's lifecycle, and a failure is only logged.
            BaseHttpLoader.observeSync(model.getOtherUserInfo(), false).`as`(view!!.bindAutoDispose<HttpResponse<SyUserBean>>())
                    .subscribe({ if (it.data != null) dataCallBack?.onUserInfoLoaded(it.data) }, { LogUtils2.e(it.toString()) })
        }
    }

    fun isBlackFriend(): Boolean = model.isBlackFriend()

    fun refreshMessages() = model.getMessages()

    fun reloadMessages() = model.initConversation()

    fun loadMoreMessages() = model.loadMoreHistoryNew()

    /** The screen scrolls to the newest message whenever the messages come back. */
    fun scrollToLatest() = model.getMessages()

    /** A message for the open chat from elsewhere (EMMessageEvent). */
    fun handleMessage(message: EMMessage) {
        if (model.isCurrentConversation(message)) refreshMessages()
    }

    fun handleNewMessages(messages: List<EMMessage>) {
        // A batch brings at most one refresh, however many of its messages belong to this chat.
        if (messages.any { model.isCurrentConversation(it) }) refreshMessages()
    }

    fun sendTextMessage(text: String) {
        if (text.isBlank()) return
        send(EMMessage.createTxtSendMessage(text, model.toChatUserName))
    }

    fun sendVoiceMessage(filePath: String, length: Int) {
        send(EMMessage.createVoiceSendMessage(filePath, length, model.toChatUserName))
    }

    fun sendImageMessage(filePath: String) {
        // false asks the SDK to send a compressed image rather than the original.
        send(EMMessage.createImageSendMessage(filePath, false, model.toChatUserName))
    }

    /** The coins went to the partner already (IMRedPacketFragment); this tells them. */
    fun sendRedPacket(amount: String) {
        // The text is what shows where the attribute is not read; the attribute holds the amount
        // and the partner's profile as JSON.
        val message = EMMessage.createTxtSendMessage("[红包]", model.toChatUserName)
        message.setAttribute(IMConstant.EXTRA_SY_RED_Packet, GsonUtils.toJson(IMRedPacketBean(amount, model.syUserBean)))
        send(message)
    }

    /**
     * Every message carries the sender's profile ("syUserInfo"), which the other side shows. A send
     * the partner refuses (they blocked this user) is remembered in the local black-friend table,
     * so the row says so.
     */
    private fun send(message: EMMessage) {
        SPManager.getCurrentUserInfo()?.let { message.setAttribute(IMConstant.EXTRA_SY_USER_INFO_JSON, GsonUtils.toJson(it)) }
        // The callback is set before sendMessage, so its result cannot be missed.
        message.setMessageStatusCallback(object : EMCallBack {
            override fun onSuccess() {
                MessageStatusCallback.onSendResult(message, 0)
                refreshMessages()
            }

            override fun onError(code: Int, error: String?) {
                LogUtils2.error("huanxin", "send error $code $error")
                MessageStatusCallback.onSendResult(message, code)
                // A refusal caused by blocking is not shown as an error; the row shows it from the
                // black-friend table instead.
                if (code != EMError.USER_PERMISSION_DENIED) {
                    dataCallBack?.onErrorOccur(HyphenateException(code, error))
                }
                refreshMessages()
            }

            override fun onProgress(progress: Int, status: String?) {}
        })
        EMClient.getInstance().chatManager().sendMessage(message)
        // This refresh shows the pending message at once, before the callback reports.
        refreshMessages()
    }

    fun addConcern() = request(model.addConcern(), ChatContact.typeAddConcern)

    fun cancelConcern() = request(model.deleteConcern(), ChatContact.typeCancelConcern)

    /**
     * Success means the response code is 0; a network error also reports false.
     */
    private fun request(observable: Observable<HttpResponse<Any>>, type: Int) {
        observable.`as`(view!!.bindAutoDispose<HttpResponse<Any>>())
                .subscribe({ view?.httpStateResponse(type, it.code == 0) }, { view?.httpStateResponse(type, false) })
    }

    /** Blocks the partner: the IM server refuses their messages from now on. */
    fun addBlackFriend() {
        // deleteFriend throws HyphenateException when the IM server refuses, and that becomes
        // false for the view.
        val ok = try {
            model.deleteFriend()
            true
        } catch (e: HyphenateException) {
            false
        }
        view?.httpStateResponse(ChatContact.typeBlack, ok)
    }

    fun removeBlackFriend() {
        val ok = try {
            model.cancelDeleteFriend()
            true
        } catch (e: HyphenateException) {
            false
        }
        view?.httpStateResponse(ChatContact.typeCancelBlack, ok)
    }

    override fun detachView() {
        // The model is released before the base class drops the view.
        model.destroy()
        super.detachView()
    }
}
