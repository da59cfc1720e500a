package com.draretec.video.lib.ui.presenter

import com.draretec.video.lib.ui.contact.VideoRoomContact
import com.draretec.voice.baselib.bean.RefreshRoomRedPack
import com.draretec.voice.baselib.util.GsonUtils
import com.draretec.voice.baselib.util.LogUtils2
import com.draretec.voice.baselib.util.ToastUtils2
import com.draretec.voice.client.message.lib.callback.MessageCallback
import com.draretec.voice.client.message.lib.event.GlobalMsgType
import com.draretec.voice.message.center.lib.MessageCenter
import com.draretec.voice.message.center.lib.bean.MessageBean
import com.draretec.voice.network.result.HttpResponse
import com.draretec.voice.voice.lib.bean.JoinRoomResut
import com.draretec.voice.voice.lib.bean.RoleListResult
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Consumer
import io.reactivex.subjects.PublishSubject
import org.greenrobot.eventbus.EventBus

class VideoRoomPresenter : BasePresenter<VideoRoomContact.RoomMessageListener>(){

    inner class SocketCallback : MessageCallback {

        /**
         * PublishSubject replays nothing, so messages pushed while no observer is attached are
         * lost.
         */
        val subject: PublishSubject<MessageBean> = PublishSubject.create<MessageBean>()

        init {
            // Runs after the property above is initialised, so subject is non-null here; moving
            // the subject below this block would break the subscription.
            subscribeMessage()
        }

        private fun subscribeMessage() {
            // Socket callbacks can arrive on any thread; view calls in the consumer must run on
            // the main thread.
            subject
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(SocketMessageConsumer(), ResubscribeErrorConsumer())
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

        override fun onChannelJoined(channel: String, success: Boolean, error: String?) {

        }

        override fun onChannelLeved(channel: String, success: Boolean, error: String?) {
        }

        override fun onChannelMessageSend(success: Boolean, error: String?) {
        }

        /**
         * Messages that are null or fail to parse are dropped without reaching subscribers.
         */
        override fun onChannelMessageReceived(fuid: Int, trid: Int, msg: String?) {
            LogUtils2.d("pjf","onChannelMessageReceived")
            msg?.let {
                val bean = GsonUtils.instance.jsonToBean(it, MessageBean::class.java)
                LogUtils2.d("pjf","onChannelMessageReceived ${bean?.action ?: "null"}")
                bean?.let {
                    subject.onNext(it)
                }
            }
        }

        override fun onUserMessageSend(success: Boolean, error: String?) {

        }

        override fun onError(action: String, code: Int, msg: String) {
        }

        /**
         * An exception thrown while handling a message terminates this subscription, so it
         * subscribes again to keep receiving later messages. Messages arriving before the new
         * subscription is attached are missed.
         */
        inner class ResubscribeErrorConsumer : Consumer<Throwable> {
            override fun accept(t: Throwable?) {
                onError(t)
            }

            private fun onError(e: Throwable?) {
                e?.printStackTrace()
                subscribeMessage()
            }
        }

        inner class SocketMessageConsumer : Consumer<MessageBean> {
            override fun accept(t: MessageBean?) {
                t?.also(this::onMessage)
            }

            /**
             * Every channel message goes through the honey bottle check first, then the action
             * switch.
             */
            private fun onMessage(message: MessageBean) {
                sendHoneyCollectOnScreen(message)
                LogUtils2.d("socket message  $message ")
                val action = message.action
                when (action) {
                    "stopStreaming" -> {
                        // Passes false, so group channels are left only when the user is the room
                        // owner.
                        leaveChannel(false)
                        // Posted after leaving so listeners see the stream stop once the channel
                        // is already left.
                        EventBus.getDefault().post(message)
                    }
                    "sendGlobalDanmaku" -> {
                        //全服弹幕
                        if (message.user?.userid != MessageCenter.instance.getUserInfo()?.userid) {
                            // Shown in the room only when it belongs to the current room; the
                            // global display below happens regardless of room.
                            if (message.channel == roomInfo?.id) {
                                view?.onRoomDanmaku(message)
                            }
                            view?.onGlobalDanmaku(message)
                        }
                    }
                }
            }
        }

        override fun onGlobalMessageSend(type: GlobalMsgType, success: Boolean, error: String?) {

        }

        /**
         * Only global danmaku pass through from the global channel; every other global action is
         * ignored.
         */
        override fun onGlobalMessageReceived(type: GlobalMsgType, fuid: Int, msg: String?) {
            msg?.let {
                val bean = GsonUtils.instance.jsonToBean(it, MessageBean::class.java)
                bean?.let {
                    if (it.action == "sendGlobalDanmaku") {
                        subject.onNext(it)
                    }
                }
            }
        }

        override fun onUserMessageReceived(fuid: Int, tuid: Int, msg: String?) {
        }

    }






    /**
     * Handles honey bottle screen notices and red packets. For a robbed bottle, a count change
     * event is posted only when the current user owns the bottle.
     */
    fun sendHoneyCollectOnScreen(message: MessageBean) {
        if (message.action == Constant.CHANNEL_MSG_ACTION_HONEYBOTTLECOLLECTONSCREEN || message.action == Constant.CHANNEL_MSG_ACTION_REDPACKETFORHONBOTTLE) {
            message.also { msg ->
                if (msg?.honeyBottleUserId == null || msg.honeyBottleUserId == MessageCenter.instance.getUserInfo()?.userid||msg.pubNickName == "null") {
                    return
                }
                msg.honeyBottleInfo?.let {
                    if (message.action == Constant.CHANNEL_MSG_ACTION_REDPACKETFORHONBOTTLE) {
                        if (it.sum ?: 0 < 6 && it.isFinish == true) {//拦截6统统莫大
                            RxBus.getDefault().post(SYRedPacHBottleCollectOnScreenEvent(msg.honeyBottleUserId?.toLong() ?: 0, msg.snatchid))
                            view?.showMsg(0, 7, message.honeyBottleInfo, message.pubid, message.headpic, message.pubNickName)
                        }
                    } else view?.showMsg(0, 7, message.honeyBottleInfo, message.pubid, message.headpic, message.pubNickName)
                }
            }
        } else if (message.action == Constant.CHANNEL_MSG_ACTION_HONEYBOTTLEROBBED) {
            if (message.honeyBottleUserId == MessageCenter.instance.getUserInfo()?.userid) {
                RxBus.getDefault().post(SYRedPacHCountChangeEvent())
            }
        }
    }


    /**
     * Returns true only when both a message client and room info exist; otherwise nothing is sent
     * and it returns false.
     */
    fun leaveChannel(leavegroups: Boolean) : Boolean {
        LogUtils2.d("leavegroups message before leaveChannel")
        MessageCenter.instance.getMessageClient()?.let {
            roomInfo?.let { roominfo ->
                LogUtils2.d("leavegroups message outChannel ${MessageCenter.instance.getUserInfo()?.groups?.size}")
                // The room channel is always left first. Group channels follow only for the owner
                // or when requested.
                it.sendOutChannel(roominfo.id)

                if (isOwner || leavegroups) {
                    MessageCenter.instance.getUserInfo()?.groups?.forEach { groupId ->
                        LogUtils2.d("leavegroups message outChannel $groupId")
                        it.sendOutChannel(groupId)
                    }
                }
                return true
            }
        }
        return false
    }


    /**
     * Prints the stack trace and does nothing else.
     */
    object StackTraceErrorConsumer : Consumer<Throwable> {
        override fun accept(e: Throwable?) {
            showError(e)
        }
        private fun showError(e : Throwable?) {
            e?.printStackTrace()
        }
    }

    /**
     * Logs the failure and does nothing else.
     */
    object RoomBossKingErrorConsumer : Consumer<Throwable> {
        override fun accept(e: Throwable?) {
            logBossKingError(e)
        }
        private fun logBossKingError(e : Throwable?) {
            LogUtils2.e("getRoomBossKing ${e}")
        }
    }

    /**
     * Shows a toast and ignores the error itself.
     */
    object GroupInfoErrorConsumer : Consumer<Throwable> {
        override fun accept(e: Throwable?) {
            showError(e)
        }
        private fun showError(e : Throwable?) {
            ToastUtils2.show("真爱团信息获取失败")
        }
    }

    /**
     * A refresh event is posted so the red packet display reloads after a failed claim, then a
     * toast is shown.
     */
    object RedPackClaimErrorConsumer : Consumer<Throwable> {
        override fun accept(e: Throwable?) {
            handleClaimError(e)
        }
        private fun handleClaimError(e : Throwable?) {
            EventBus.getDefault().post(RefreshRoomRedPack())
            ToastUtils2.show("领取失败")
        }
    }

    /**
     * Ignores the error completely.
     */
    object SilentErrorConsumer : Consumer<Throwable> {
        override fun accept(e: Throwable?) {
            swallowError(e)
        }
        private fun swallowError(e: Throwable?) {

        }
    }

    object NoOpErrorConsumer : Consumer<Throwable> {
        override fun accept(e: Throwable?) {
            ignoreError(e)
        }
        private fun ignoreError(e: Throwable?) {
        }
    }

    object OkHttpErrorConsumer : Consumer<Throwable> {
        override fun accept(e: Throwable?) {
            logError(e)
        }
        private fun logError(e: Throwable?) {
            LogUtils2.d("okhttp error " + e)
        }
    }

    /**
     * Keeps both responses as they are, in a pair, for use with a zip of the join room and role
     * list requests.
     */
    object JoinRoomRoleZipper : BiFunction<HttpResponse<JoinRoomResut>, HttpResponse<RoleListResult>, Pair<HttpResponse<JoinRoomResut>, HttpResponse<RoleListResult>>> {
        override fun apply(joinRoom: HttpResponse<JoinRoomResut>, roleList: HttpResponse<RoleListResult>): Pair<HttpResponse<JoinRoomResut>, HttpResponse<RoleListResult>> {
            return zip(joinRoom, roleList)
        }

        private fun zip(joinRoom : HttpResponse<JoinRoomResut>, roleList : HttpResponse<RoleListResult>) : Pair<HttpResponse<JoinRoomResut>, HttpResponse<RoleListResult>> {
            return Pair<HttpResponse<JoinRoomResut>, HttpResponse<RoleListResult>>(joinRoom,roleList)
        }

    }

}
