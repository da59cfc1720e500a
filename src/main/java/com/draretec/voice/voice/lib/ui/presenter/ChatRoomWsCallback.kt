/*
 * Links message-center socket callbacks to the chat room view, and only global danmaku messages
 * are acted on. onGlobalMessageReceived parses each global message and pushes danmaku ones into
 * subject. Its main-thread subscription skips the current user's own messages and shows the rest
 * as global danmaku, and also as room danmaku when the channel is the presenter's room. The other
 * callbacks are empty.
 */
package com.draretec.voice.voice.lib.ui.presenter

import com.draretec.voice.baselib.util.GsonUtils
import com.draretec.voice.client.message.lib.callback.MessageCallback
import com.draretec.voice.client.message.lib.event.GlobalMsgType
import com.draretec.voice.message.center.lib.MessageCenter
import com.draretec.voice.message.center.lib.bean.MessageBean
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.subjects.PublishSubject

class ChatRoomWsCallback(private val presenter: ChatRoomPresenter) : MessageCallback {

    /**
     * Public, so other code may push into it too; a PublishSubject only delivers items emitted
     * after subscribing, which is why subscribeMessage runs in init.
     */
    val subject: PublishSubject<MessageBean> = PublishSubject.create()

    init {
        subscribeMessage()
    }

    private fun subscribeMessage() {
        subject.observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer { messageBean ->
                if (messageBean.action == "sendGlobalDanmaku") {
                    val user = messageBean.user
                    // A message with no user is still shown; only one whose sender id equals the
                    // logged-in user's id is skipped.
                    if (user == null || user.userid != MessageCenter.currentUser().userid) {
                        // If presenter.room is null the right side is null, so only a message with
                        // a null channel would match.
                        if (messageBean.channel == presenter.room?.id) {
                            presenter.view?.showRoomDanmaku(messageBean)
                        }
                        presenter.view?.showGlobalDanmaku(messageBean)
                    }
                }
            }, Consumer { throwable ->
                (throwable as java.lang.Throwable).printStackTrace()
                // the subscription ends on error, so subscribe again
                subscribeMessage()
            })
    }

    override fun onConnectionOpened() {
    }

    override fun onConnectionClosing() {
    }

    override fun onConnectionClosed() {
    }

    override fun onConnectionFailed() {
    }

    override fun onLogined(success: Boolean, error: String?) {
    }

    override fun onGlobalMessageReceived(type: GlobalMsgType, code: Int, msg: String?) {
        msg ?: return
        // A null body, or a parse that yields null, sends nothing into subject.
        val globalMessage = GsonUtils.instance.jsonToBean(msg, MessageBean::class.java)
        if (globalMessage != null && globalMessage.action == "sendGlobalDanmaku") {
            subject.onNext(globalMessage)
        }
    }

    override fun onGlobalMessageSend(type: GlobalMsgType, success: Boolean, error: String?) {
    }

    override fun onUserMessageReceived(fuid: Int, tuid: Int, msg: String?) {
    }

    override fun onUserMessageSend(success: Boolean, error: String?) {
    }

    override fun onChannelJoined(channel: String, success: Boolean, error: String?) {
    }

    override fun onChannelLeved(channel: String, success: Boolean, error: String?) {
    }

    override fun onChannelMessageReceived(fuid: Int, trid: Int, msg: String?) {
    }

    override fun onChannelMessageSend(success: Boolean, error: String?) {
    }

    override fun onError(action: String, code: Int, msg: String) {
    }

}
