/*
 * Listens to the messaging client and forwards global user messages, parsed into MessageBean, to a
 * PublishSubject that is observed on the Android main thread. The constructor subscribes once.
 * SysMsgMessageConsumer handles each bean, and SysMsgErrorConsumer calls subscribeMessage again
 * after a failure. Connection, login and channel events are only logged or ignored.
 */
package com.draretec.voice.sdk

import com.draretec.voice.baselib.util.GsonUtils
import com.draretec.voice.baselib.util.LogUtils2
import com.draretec.voice.client.message.lib.callback.MessageCallback
import com.draretec.voice.client.message.lib.event.GlobalMsgType
import com.draretec.voice.message.center.lib.bean.MessageBean

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.subjects.PublishSubject

class SysMsgNoticeCallback(val activity: SyMainActivity) : MessageCallback {
    /**
     * A PublishSubject does not replay, so beans emitted while no subscription is attached are
     * lost.
     */
    val subject = PublishSubject.create<MessageBean>()

    init {
        subscribeMessage()
    }

    /**
     * Each call adds another subscription with observeOn(mainThread), so consumers run on the main
     * thread whichever thread emitted.
     */
    fun subscribeMessage() {
        subject.observeOn(AndroidSchedulers.mainThread())
            .subscribe(SysMsgMessageConsumer(this), SysMsgErrorConsumer(this))
    }

    override fun onConnectionOpened() {
        LogUtils2.log("NoticeCallback", "onConnectionOpened")
    }


    override fun onGlobalMessageSend(type: GlobalMsgType, success: Boolean, error: String?) {

    }

    override fun onConnectionClosing() {
        LogUtils2.log("NoticeCallback", "onConnectionClosing")
    }

    override fun onError(action: String, code: Int, msg: String) {

    }

    override fun onConnectionClosed() {

    }

    override fun onConnectionFailed() {

    }

    override fun onChannelMessageSend(success: Boolean, error: String?) {

    }

    override fun onChannelJoined(channel: String, success: Boolean, error: String?) {

    }

    override fun onLogined(success: Boolean, error: String?) {
        LogUtils2.log("NoticeCallback", "onLogined" + success)
    }

    override fun onUserMessageReceived(fuid: Int, tuid: Int, msg: String?) {

    }

    override fun onChannelMessageReceived(fuid: Int, trid: Int, msg: String?) {
        LogUtils2.log("NoticeCallback", "onChannelMessageReceived----" + msg)
    }

    override fun onUserMessageSend(success: Boolean, error: String?) {

    }

    override fun onGlobalMessageReceived(type: GlobalMsgType, code: Int, msg: String?) {

        LogUtils2.log("NoticeCallback", "onGlobalMessageReceived----" + msg)
        // Only GLOBAL_USER messages that have a body are parsed, and a null parse result emits
        // nothing.
        if (type == GlobalMsgType.GLOBAL_USER && msg != null) {
            GsonUtils.instance.jsonToBean(msg, MessageBean::class.java)
                ?.let {
                    LogUtils2.log("NoticeCallback", "onGlobalMessageReceived-- $it")
                    // This may run on whichever thread the client calls back on, and observeOn
                    // moves the handling to the main thread.
                    subject.onNext(it)
                }
        }

    }

    override fun onChannelLeved(channel: String, success: Boolean, error: String?) {

    }

}
