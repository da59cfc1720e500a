/*
 * Feeds centre messages into a PublishSubject, and resetHandler subscribes MessageHandler and
 * MessageErrorHandler to it on the main thread. Because an Rx error ends only that subscription
 * and not the subject, subscribing again keeps later messages flowing.
 */
package com.draretec.voice.voice.lib.service

import com.draretec.voice.baselib.util.LogUtils2
import com.draretec.voice.message.center.lib.MessageCenter
import com.draretec.voice.message.center.lib.bean.MessageBean
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.PublishSubject

/**
 * ChatRoomService's listener on the message centre: the room's messages pass through a subject to
 * MessageHandler on the main thread, which keeps the room's message list (MessageHelper) and acts
 * on room events; after an error (MessageErrorHandler) the handler is subscribed again.
 */
class MessageCallback(val service: ChatRoomService) : MessageCenter.Callback {

    /**
     * A PublishSubject replays nothing, so a message emitted while no subscriber is attached is
     * lost.
     */
    private val mSubject = PublishSubject.create<MessageBean>()
    private var mDisposable: Disposable? = null

    init {
        // Subscribes at construction, so the first message already has a handler.
        resetHandler()
    }

    override fun onMessageReceived(message: MessageBean) {
        mSubject.onNext(message)
    }

    fun processMessage(message: MessageBean) {
        // Only logs the action and channel; it does not route the message.
        LogUtils2.b("ChatRoomService", "message ${message.action} in ${message.channel}")
    }

    fun resetHandler() {
        // Disposing first keeps exactly one subscriber; without it every reset would add another
        // handler and each message would be handled again.
        mDisposable?.dispose()
        mDisposable = mSubject.observeOn(AndroidSchedulers.mainThread())
            .subscribe(MessageHandler(this), MessageErrorHandler(this))
    }
}
