package com.draretec.voice.voice.lib.ui.presenter

import com.draretec.voice.baselib.base.BasePresenter
import com.draretec.voice.baselib.bean.RoomBean
import com.draretec.voice.baselib.bean.SyUserBean
import com.draretec.voice.client.message.lib.ClientMessageManager
import com.draretec.voice.message.center.lib.bean.MessageBean
import com.draretec.voice.message.center.lib.bean.MsgBean
import com.draretec.voice.input.lib.DanmakuBean
import com.draretec.voice.baselib.provider.route.IDailyTaskService
import com.alibaba.android.arouter.launcher.ARouter
import com.draretec.voice.message.center.lib.bean.Role
import com.draretec.voice.message.center.lib.utils.MessageID
import com.draretec.voice.network.base.BaseHttpLoader
import com.draretec.voice.network.exception.ApiException
import com.draretec.voice.baselib.util.ToastUtils2
import com.draretec.voice.voice.lib.api.impl.RoomServiceImpl
import com.draretec.voice.voice.lib.bean.JoinChannelEvent
import com.draretec.voice.voice.lib.bean.LeaveChannelEvent
import com.draretec.voice.voice.lib.bean.SeatBean
import com.draretec.voice.voice.lib.service.MicTokenHandler
import com.draretec.voice.voice.lib.ui.ChatRoomActivity
import com.draretec.voice.voice.lib.ui.contact.ChatRoomContact
import com.draretec.voice.voice.lib.ui.model.ChatRoomModel
import com.draretec.voice.voice.lib.utils.MessageHelper
import com.le.a.config.AppConfig
import io.reactivex.android.schedulers.AndroidSchedulers
import org.greenrobot.eventbus.EventBus
import com.draretec.voice.baselib.util.LogUtils2
import com.draretec.voice.message.center.lib.MessageCenter
import com.draretec.voice.network.result.ActionResult
import com.draretec.voice.network.result.HttpResponse
import io.reactivex.functions.Consumer

/**
 * The room screen's presenter: joins the room (JoinChannelEvent hands it to ChatRoomService), keeps
 * the seats and the mic queue from the server (getRoleList, reloaded whenever a room message says
 * they changed) and sends the screen's actions. Holds RxJava callbacks too; each success consumer
 * captures the values it forwards, so one instance serves a single request.
 */
class ChatRoomPresenter : BasePresenter<ChatRoomContact.View>() {

    private val mModel = ChatRoomModel()

    /** The room joined; null until the join answered. */
    var room: RoomBean? = null

    /** The user's role in the room when they joined (message.center.lib.bean.Role). */
    var originRole: Int = Role.AUDIENCE

    var seats: List<SeatBean> = emptyList()
    var requests: List<SyUserBean> = emptyList()
    private var mOnlinePage = 1
    private val mWsCallback = ChatRoomWsCallback(this)

    private val mRoomCallback = object : MessageCenter.Callback {
        override fun onMessageReceived(message: MessageBean) {
            // After ChatRoomService's handler has stored the message: its callback is added first
            // (enterRoom posts JoinChannelEvent before adding this one), so its hand-over is queued first.
            AndroidSchedulers.mainThread().scheduleDirect { onRoomMessage(message) }
        }
    }

    fun getChannelInfo(): RoomBean? = room

    fun getShareUrl(id: String): String = AppConfig.api + "h5/share/room?roomid=" + id

    private fun uid(): Int = MessageCenter.getCurrentUser().userid

    fun enterRoom(roomId: String, password: String, roomBean: RoomBean?) {
        // the join and the seats together (JoinRoomRoleZipper)
        io.reactivex.Observable.zip(mModel.joinRoom(roomId, uid(), password),
            BaseHttpLoader.observeSync(RoomServiceImpl.getRoleList(roomId), false), JoinRoomRoleZipper)
            .subscribe({ (join, roles) ->
                val result = join.data ?: return@subscribe
                val info = result.roomInfo ?: roomBean ?: return@subscribe
                room = info
                originRole = result.role
                EventBus.getDefault().post(JoinChannelEvent(info, result))
                MessageCenter.addMessageCallback(mRoomCallback)
                ClientMessageManager.addCallback(mWsCallback)
                view?.showRoom(info, result.role)
                showRoles(roles)
                loadRoomKing()
                view?.showMessages(MessageHelper.getMessages(info.id))
            }, {
                view?.onJoinFailed(it.message)
            })
    }

    fun loadRoles() {
        val id = room?.id ?: return
        BaseHttpLoader.observeSync(RoomServiceImpl.getRoleList(id), false)
            .subscribe({ showRoles(it) }, LoggingErrorConsumer)
    }

    private fun showRoles(response: HttpResponse<com.draretec.voice.voice.lib.bean.RoleListResult>) {
        response.data?.let {
            seats = it.seatList ?: emptyList()
            requests = it.requestList ?: emptyList()
            view?.showSeats(seats)
            view?.showRequests(requests)
        }
    }

    /** The room's boss seat (the room king): who sent the biggest gift lately, if anyone. */
    fun loadRoomKing() {
        val id = room?.id ?: return
        BaseHttpLoader.observeSync(RoomServiceImpl.getRoomBoss(id), false)
            .subscribe({ response -> response.data?.let { view?.showRoomKing(it) } }, BossKingErrorLogger)
    }

    /** The room's red packets (the grab panel). */
    fun loadRedPacks() {
        val id = room?.id ?: return
        mModel.getGroupRedPacket(id).subscribe({ response ->
            view?.showRedPacks(response.data?.list ?: emptyList())
        }, LoggingErrorConsumer)
    }

    private fun reloadRoom() {
        val id = room?.id ?: return
        mModel.getRoomInfo(id).subscribe({ response ->
            response.data?.let {
                room = it
                view?.showRoom(it, originRole)
            }
        }, LoggingErrorConsumer)
    }

    private fun onRoomMessage(message: MessageBean) {
        val id = room?.id ?: return
        if (message.channel != null && message.channel != id) return
        when (message.action) {
            MessageID.ACTION_UP_MIC, MessageID.ACTION_DOWN_MIC, MessageID.ACTION_OPEN_MIC,
            MessageID.ACTION_CLOSE_MIC, MessageID.ACTION_REQ_MIC, MessageID.ACTION_DOWN_REQ,
            MessageID.ACTION_USER_LEAVE_CHANNEL -> loadRoles()
            MessageID.ACTION_CHANNEL_UPDATE -> reloadRoom()
            MessageID.ACTION_SEND_GIFT -> {
                view?.showGiftAnimation(message)
                loadRoomKing()
            }
            MessageID.ACTION_BOSS_SEAT -> loadRoomKing()
            MessageID.ACTION_CHANNEL_CLOSE -> {
                view?.onRoomClosed()
                return
            }
            MessageID.ACTION_USER_GOOUT -> if (message.receiver?.userid == uid()) {
                EventBus.getDefault().post(LeaveChannelEvent(true, channel = id))
                view?.onRoomClosed()
                return
            }
        }
        view?.showMessages(MessageHelper.getMessages(id))
    }

    /** A seat action of mine changed my mic: fetch the new mic token (MicTokenHandler). */
    private fun refreshMicToken(action: String, type: Int) {
        val id = room?.id ?: return
        mModel.getRoomToken(id, uid()).subscribe(MicTokenHandler(action, type), LoggingErrorConsumer)
    }

    /** Takes the free seat at position (the host may seat another user, uid). */
    fun upMic(position: Int, uid: Int = uid()) {
        val id = room?.id ?: return
        BaseHttpLoader.observeSync(RoomServiceImpl.upMic(id, uid, position))
            .subscribe({
                if (uid == uid()) {
                    refreshMicToken("upMic", 1)
                    view?.showMicState(true)
                }
                loadRoles()
            }, ActionErrorConsumer)
    }

    fun downMic(position: Int, uid: Int = uid()) {
        val id = room?.id ?: return
        BaseHttpLoader.observeSync(RoomServiceImpl.downMic(id, uid, position))
            .subscribe({
                if (uid == uid()) {
                    refreshMicToken("downMic", 2)
                    view?.showMicState(false)
                }
                loadRoles()
            }, ActionErrorConsumer)
    }

    /** Opens or closes the mic of the seat at position (the seat holder or the host). */
    fun switchMic(position: Int, open: Boolean) {
        val id = room?.id ?: return
        val seat = seats.firstOrNull { it.position == position } ?: return
        val uid = seat.user?.userid ?: uid()
        val request = if (open) RoomServiceImpl.openMic(id, uid, position) else RoomServiceImpl.closeMic(id, uid, position)
        BaseHttpLoader.observeSync(request).subscribe({
            if (uid == uid()) {
                MessageCenter.setMicEnabled(open)
                view?.showMicState(open)
            }
            loadRoles()
        }, ActionErrorConsumer)
    }

    fun requestMic() {
        val id = room?.id ?: return
        BaseHttpLoader.observeSync(RoomServiceImpl.requestMic(id, uid())).subscribe({ loadRoles() }, ActionErrorConsumer)
    }

    fun cancelRequestMic() {
        val id = room?.id ?: return
        BaseHttpLoader.observeSync(RoomServiceImpl.cancelRequestMic(id, uid())).subscribe({ loadRoles() }, ActionErrorConsumer)
    }

    /** The host or an admin mutes a user in the room's chat. */
    fun silenceUser(uid: Int) {
        val id = room?.id ?: return
        BaseHttpLoader.observeSync(RoomServiceImpl.userSilence(id, uid)).subscribe({ }, ActionErrorConsumer)
    }

    /** The host or an admin removes a user from the room. */
    fun gooutUser(uid: Int) {
        val id = room?.id ?: return
        BaseHttpLoader.observeSync(RoomServiceImpl.userGoout(id, uid)).subscribe({ loadRoles() }, ActionErrorConsumer)
    }

    fun downDirector(user: SyUserBean) {
        val id = room?.id ?: return
        BaseHttpLoader.observeSync(RoomServiceImpl.downDirector(id, user.userid))
            .subscribe(SendUserConsumer(user, this, id), SilentErrorConsumer)
    }

    fun getOnlineUser(isLoadMore: Boolean) {
        val id = room?.id ?: return
        mOnlinePage = if (isLoadMore) mOnlinePage + 1 else 1
        BaseHttpLoader.observeSync(RoomServiceImpl.getOnlineUser(id, mOnlinePage), false)
            .subscribe({ response ->
                val data = response.data
                view?.showOnlineUsers(data?.list ?: emptyList(), data?.total ?: 0, isLoadMore)
            }, LoggingErrorConsumerB)
    }

    /** A text message to the room: the server checks it (a muted user is refused), then it goes out. */
    fun sendMessage(content: String) {
        val id = room?.id ?: return
        mModel.sendMessage(id, uid(), content)
            .subscribe(ChatMessageSendConsumer(content, MessageCenter.getCurrentUser(), 0), ActionErrorConsumer)
    }

    /** The input bar's danmaku kinds. */
    fun getDanmakuList() {
        BaseHttpLoader.observeSync(RoomServiceImpl.getDanmakuList(), false)
            .subscribe({ response -> response.data?.list?.let { view?.showDanmakuList(it) } }, DanmakuListErrorConsumer)
    }

    /** A danmaku from the input bar: the server takes its price (4003 too few coins) and tells every client. */
    fun sendDanmaku(danmaku: DanmakuBean, word: String) {
        val id = room?.id ?: return
        BaseHttpLoader.observeSync(RoomServiceImpl.sendDanmaku(uid(), danmaku.danmu_id, id, word))
            .subscribe({ view?.showRoomDanmaku(MessageBean("sendGlobalDanmaku", MessageCenter.getCurrentUser(), MsgBean(word, danmaku.danmu_style), id)) }, ActionErrorConsumer)
    }

    /**
     * Leaves the room: ChatRoomService leaves it on the server and stops the heartbeat; logout
     * makes the next join log in to the message centre again; needFinish closes the room screen.
     */
    fun leaveChannel(logout: Boolean = false, needFinish: Boolean = false) {
        val id = room?.id
        EventBus.getDefault().post(LeaveChannelEvent(true, logout, channel = id))
        ChatRoomActivity.lastChannelID = null
        release()
        if (needFinish) {
            view?.getRoomActivity()?.finish()
        }
    }

    /** The host closes the room: everyone in it is told (channelClosed) and the host leaves. */
    fun closeRoom() {
        val id = room?.id ?: return
        BaseHttpLoader.observeSync(RoomServiceImpl.closeRoom(id))
            .subscribe({ leaveChannel(false, true) }, ActionErrorConsumer)
    }

    /** The host confirmed closing the room. */
    fun confirmCloseRoom() {
        closeRoom()
    }

    /** A refused action (a taken seat, a muted user) tells the user why. */
    private object ActionErrorConsumer : Consumer<Throwable> {
        override fun accept(t: Throwable) {
            if (t is ApiException) {
                ToastUtils2.showToast(t.message)
            }
            LogUtils2.e(t)
        }
    }

    private fun release() {
        MessageCenter.removeMessageCallback(mRoomCallback)
        ClientMessageManager.removeCallback(mWsCallback)
    }

    override fun detachView() {
        release()
        super.detachView()
    }

    private object DanmakuListErrorConsumer : Consumer<Throwable> {
        override fun accept(t: Throwable?) {
            LogUtils2.error("getDanmakuList $t")
        }
    }

    /**
     * Unlike the other error consumers this takes a non-null Throwable, and logs only its message,
     * which may be null.
     */
    private object ChatRoomErrorLogConsumer : Consumer<Throwable> {
        override fun accept(t: Throwable) {
            LogUtils2.log("chatroompresenter", t.message)
        }
    }

    // Notifies the message center after a user has been taken down from the director seat
    private class SendUserConsumer(
        private val user: SyUserBean,
        private val presenter: ChatRoomPresenter,
        private val roomId: String
    ) : Consumer<HttpResponse<ActionResult>> {
        /**
         * The response body is never read, so the message center is notified on any successful
         * emission, whatever the result says.
         */
        override fun accept(t: HttpResponse<ActionResult>?) {
            MessageCenter.sendDownDirector(roomId, user)
        }
    }

    /**
     * Swallows the error so the stream does not fall back to RxJava's global error handler;
     * nothing is logged or shown.
     */
    private object SilentErrorConsumer : Consumer<Throwable> {
        override fun accept(t: Throwable?) {
        }
    }

    private class ChatMessageSendConsumer(
        private val content: String,
        private val user: SyUserBean, private val type: Int
    ) :
        Consumer<HttpResponse<ActionResult>> {

        /**
         * Broadcasts only after the request succeeds, so a failed send never reaches other
         * listeners.
         */
        override fun accept(t: HttpResponse<ActionResult>?) {
            MessageCenter.sendChatMessage(content, user, type)
            (ARouter.getInstance().build("/mine/DailyTaskManager").navigation() as IDailyTaskService).reportTask(2, 0, 0, 0)
        }
    }

    private class ChatMessageDeleteConsumer(
        private val content: String,
        private val user: SyUserBean, private val type: Int
    ) : Consumer<HttpResponse<ActionResult>> {
        /**
         * Ignores the response and removes the message locally once the request succeeds.
         */
        override fun accept(t: HttpResponse<ActionResult>?) {
            MessageCenter.deleteChatMessage(content, user, type)
        }

    }


    private object SilentErrorConsumerB : Consumer<Throwable> {
        override fun accept(t: Throwable?) {
        }
    }

    private class ChatUserMessageConsumer(private val content: String, private val user: SyUserBean) :
        Consumer<HttpResponse<ActionResult>> {

        /**
         * Forwards the captured content and user unchanged; the response is not inspected.
         */
        override fun accept(t: HttpResponse<ActionResult>?) {
            MessageCenter.sendUserMessage(content, user)
        }
    }


    private object SilentErrorConsumerC : Consumer<Throwable> {
        override fun accept(t: Throwable?) {
        }
    }


    private object SilentErrorConsumerD : Consumer<Throwable> {
        override fun accept(t: Throwable?) {
        }
    }

    private object LoggingErrorConsumerB : Consumer<Throwable> {
        override fun accept(t: Throwable?) {
            LogUtils2.e(t)
        }
    }

    private object LoggingErrorConsumer : Consumer<Throwable> {
        override fun accept(t: Throwable?) {
            LogUtils2.e(t)
        }
    }
}
