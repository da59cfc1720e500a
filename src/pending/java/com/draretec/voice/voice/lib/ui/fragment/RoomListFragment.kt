package com.draretec.voice.voice.lib.ui.fragment

import android.view.View
import com.draretec.voice.baselib.util.GsonUtils
import com.draretec.voice.baselib.util.LogUtils2
import com.draretec.voice.client.message.lib.callback.MessageCallback
import com.draretec.voice.client.message.lib.event.GlobalMsgType
import com.draretec.voice.message.center.lib.bean.MessageBean
import com.draretec.voice.voice.lib.bean.HourTopUserBean
import com.draretec.voice.voice.lib.bean.RoomNoticeBean
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.subjects.PublishSubject

class RoomListFragment{

    class NoticeCallback(private val roomListFragment: RoomListFragment) : MessageCallback {

        private val subject : PublishSubject<MessageBean> = PublishSubject.create()

        private class MessageConsumer(private val noticeCallback: NoticeCallback) : io.reactivex.functions.Consumer<MessageBean> {
            override fun accept(t: MessageBean) {
                handleMessage(t)
            }

            fun handleMessage(t: MessageBean) {
                LogUtils2.b(*arrayOf<Any>("NoticeCallback", "socket message  ${t} "))
                when (t.action) {
                    "hourTop" -> {
                        // Only extra type 5 carries the hourly ranking; other types under this
                        // action are ignored.
                        if (t.extra != null && t.extra?.type == 5 ) {
                            try {
                                val data = t.extra?.data!!
                                LogUtils2.b(*arrayOf<Any>("NoticeCallback", "hourTop--  ${data} "))
                                if (data.isNotEmpty()) {
                                    val bean = GsonUtils.instance.jsonToBean(data, HourTopUserBean::class.java)
                                    LogUtils2.b(*arrayOf<Any>("NoticeCallback", "hourTop--  ${bean}"))
                                    // The !! throws when parsing yields null or the list is null;
                                    // the surrounding catch turns that into a logged stack trace
                                    // and leaves topList unchanged.
                                    var list = bean?.list!!
                                    if (list.isNotEmpty()) {
                                        // topList is cleared only when the new list is non-empty,
                                        // so an empty hourTop payload keeps the previous entries.
                                        noticeCallback.roomListFragment.topList.clear()
                                        for (item in bean!!.list) {
                                            // Each ranking entry is wrapped in a MessageBean with
                                            // only its second field set, so it can share the
                                            // RoomNoticeBean type used by the other lists.
                                            val itemBean = MessageBean(null, item, null, null, null, null, null, 0, null, 0L, null, 0, null, null)
                                            // The second RoomNoticeBean argument tags the source
                                            // action: 1 hourTop, 2 sendWin, 3 sendBeeWin, 4
                                            // sendGift, 5 sendGlobalDanmaku, 6 sendTurnWin.
                                            val noticeBean = RoomNoticeBean(itemBean, 1)
                                            noticeCallback.roomListFragment.topList.add(noticeBean)
                                        }
                                    }
                                }
                            } catch (e: Exception) {
                               e.printStackTrace()
                            }
                        }
                    }
                    "sendWin" -> {
                        noticeCallback.roomListFragment.floatList.add(RoomNoticeBean(t, 2))
                    }
                    "sendBeeWin" -> {
                        noticeCallback.roomListFragment.floatList.add(RoomNoticeBean(t, 3))
                    }
                    "sendMessage" -> {
                        // room messages are not added to any notice list
                    }
                    "sendGift" -> {
                        noticeCallback.roomListFragment.floatList.add(RoomNoticeBean(t, 4))
                    }
                    "sendGlobalDanmaku" -> {    //  弹幕
                        noticeCallback.roomListFragment.danmakuList.add(RoomNoticeBean(t, 5))
                    }
                    "sendTurnWin" -> {
                        noticeCallback.roomListFragment.floatList.add(RoomNoticeBean(t, 6))
                    }
                }
            }
        }

        private class ErrorConsumer(private val noticeCallback: NoticeCallback) : io.reactivex.functions.Consumer<Throwable> {
            override fun accept(t: Throwable) {
                handleError(t)
            }

            fun handleError(t: Throwable) {
                t.printStackTrace()
                // An RxJava subscription ends after onError, so a fresh subscription is made on
                // the same subject; messages emitted before it attaches are not replayed, since a
                // PublishSubject keeps no history.
                resubscribe(noticeCallback)
            }
        }

        /**
         * Subscribing at construction means every message pushed through the subject is handled
         * for as long as this callback lives.
         */
        init {
            subscribeMessage()
        }

        /**
         * Exposes the subject so other code can push MessageBean items into the same main-thread
         * handler.
         */
        fun getSubject() = subject

        private fun subscribeMessage() {
            // Messages may arrive on the socket thread; observeOn moves handling to the main
            // thread, where the fragment lists are changed.
            subject.observeOn(AndroidSchedulers.mainThread())
                    .subscribe(MessageConsumer(this ),
                            ErrorConsumer(this))
        }

        override fun onUserMessageSend(success: Boolean, error: String?) {

        }

        override fun onUserMessageReceived(fuid: Int, tuid: Int, msg: String?) {

        }

        override fun onConnectionOpened() {
            LogUtils2.b("NoticeCallback", "onConnectionOpened")
        }

        override fun onConnectionClosing() {
            LogUtils2.b("NoticeCallback", "onConnectionClosing")
        }

        override fun onConnectionClosed() {

        }

        override fun onConnectionFailed() {

        }

        override fun onLogined(success: Boolean, error: String?) {
            LogUtils2.b("NoticeCallback", "onLogined" + success)
        }

        override fun onError(action: String, code: Int, msg: String) {

        }

        override fun onChannelJoined(channel: String, success: Boolean, error: String?) {
        }

        override fun onChannelLeved(channel: String, success: Boolean, error: String?) {
        }

        override fun onChannelMessageSend(success: Boolean, error: String?) {

        }

        override fun onChannelMessageReceived(fuid: Int, trid: Int, msg: String?) {
            LogUtils2.b("NoticeCallback","onChannelMessageReceived----$msg")
        }

        override fun onGlobalMessageSend(type: GlobalMsgType, success: Boolean, error: String?) {

        }

        override fun onGlobalMessageReceived(type: GlobalMsgType, fuid: Int, msg: String?) {
            LogUtils2.b("NoticeCallback","onGlobalMessageReceived----$msg")
            // Global messages are dropped while the notice layout is not visible, so nothing
            // queues up for a hidden page.
            if (roomListFragment.roomPageNoticeLayout.visibility == View.VISIBLE) {
                // Only GLOBAL_USER messages with a body are parsed; a null result from jsonToBean
                // skips onNext.
                if (type == GlobalMsgType.GLOBAL_USER && null != msg) {
                    val bean = GsonUtils.instance.jsonToBean(msg, MessageBean::class.java)
                    LogUtils2.b("NoticeCallback", "onGlobalMessageReceived-- $bean")
                    bean?.run {
                        subject.onNext(this!!)
                    }
                }
            }
        }

        companion object {
            fun resubscribe(noticeCallback: NoticeCallback) {
                noticeCallback.subscribeMessage()
            }
        }
    }


}
