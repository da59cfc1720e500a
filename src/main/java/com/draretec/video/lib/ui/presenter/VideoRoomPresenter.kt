/*
 * Drives a live video room screen: it joins a room, keeps the room's state, and turns server
 * replies and live messages into view calls. joinChannel zips the join request with the role-list
 * request, stores the room, seats, director seat and role, then registers messageCallback and
 * mWsCallback so room and socket messages start flowing. Each room message passes through
 * addChatMessage (cooldowns and a 50-entry buffer), then doSelfAction (changes that concern the
 * current user), then onMessage, which queues it for a main-thread handler keyed on the action
 * string. Outgoing actions call the model first and, once it succeeds, broadcast a MessageBean to
 * the room through MessageCenter. Nearly every room operation reads mChannel?.id, so it does
 * nothing until a join has succeeded, and leaveChannel detaches both callbacks.
 */
package com.draretec.video.lib.ui.presenter

import android.app.Activity
import android.os.Bundle
import com.alibaba.android.arouter.launcher.ARouter
import com.le.common.base.utils.AppUtils
import com.draretec.video.lib.bean.ReplayBean
import com.draretec.video.lib.bean.LoveTeamBaseInfo
import com.draretec.video.lib.bean.LoveTeamGradeInfo
import com.draretec.video.lib.ui.contact.VideoRoomContact
import com.draretec.video.lib.ui.model.VideoRoomLoveTeamModel
import com.draretec.voice.analytics.manager.UmengUtils
import com.draretec.voice.baselib.BaseApplication
import com.draretec.voice.baselib.base.BasePresenter
import com.draretec.voice.baselib.bean.EventMessage
import com.draretec.voice.baselib.bean.LevelUpgradeEvent
import com.draretec.voice.baselib.bean.RefreshRoomRedPack
import com.draretec.voice.baselib.bean.RoomBean
import com.draretec.voice.baselib.bean.SyUserBean
import com.draretec.voice.baselib.constants.EventCodes
import com.draretec.voice.baselib.provider.SPManager
import com.draretec.voice.baselib.provider.route.IDailyTaskService
import com.draretec.voice.baselib.util.LogUtils2
import com.draretec.voice.baselib.util.NetworkUtils2
import com.draretec.voice.baselib.util.ToastUtils2
import com.draretec.voice.client.message.lib.ClientMessageManager
import com.draretec.voice.baselib.util.GsonUtils
import com.draretec.voice.client.message.lib.callback.MessageCallback
import com.draretec.voice.client.message.lib.event.GlobalMsgType
import com.draretec.voice.input.lib.DanmakuBean
import com.draretec.voice.message.center.lib.MessageCenter
import com.draretec.voice.message.center.lib.bean.EmojiBean
import com.draretec.voice.message.center.lib.bean.ExtraBean
import com.draretec.voice.message.center.lib.bean.GameBean
import com.draretec.voice.message.center.lib.bean.MessageBean
import com.draretec.voice.message.center.lib.bean.MsgBean
import com.draretec.voice.message.center.lib.bean.PKListBean
import com.draretec.voice.message.center.lib.bean.Role
import com.draretec.voice.message.center.lib.bean.RoomKingBean
import com.draretec.voice.network.exception.ApiException
import com.draretec.voice.network.result.HttpResponse
import com.draretec.voice.network.result.PropertyResult
import com.draretec.voice.voice.lib.R
import com.draretec.voice.voice.lib.bean.BoonBean
import com.draretec.voice.voice.lib.bean.ErrorType
import com.draretec.voice.voice.lib.bean.GetPlayerEvent
import com.draretec.voice.voice.lib.bean.JoinChannelEvent
import com.draretec.voice.voice.lib.bean.JoinRoomResut
import com.draretec.voice.voice.lib.bean.LeaveChannelEvent
import com.draretec.voice.voice.lib.bean.POSITION_AUDIENCE
import com.draretec.voice.voice.lib.bean.POSITION_DIRECTOR
import com.draretec.voice.voice.lib.bean.RoleListResult
import com.draretec.voice.voice.lib.bean.SeatBean
import com.draretec.voice.voice.lib.constant.RoomConstants
import com.draretec.voice.voice.lib.ui.ChatRoomActivity
import com.draretec.voice.voice.lib.ui.model.ChatRoomModel
import com.draretec.voice.voice.lib.utils.GiftUtils
import io.reactivex.BackpressureStrategy
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Consumer
import io.reactivex.subjects.PublishSubject
import org.greenrobot.eventbus.EventBus
import java.text.DecimalFormat
import java.util.concurrent.TimeUnit

class VideoRoomPresenter :
    BasePresenter<VideoRoomContact.View>(),
    VideoRoomContact.Presenter {

    private val mModel: ChatRoomModel = ChatRoomModel()
    private val mLoveTeamModel: VideoRoomLoveTeamModel = VideoRoomLoveTeamModel()

    /**
     * The room returned by the join request; getChannelInfo replaces it with a fresh copy. It
     * stays null until joinChannel succeeds, which is why every call guarded by mChannel?.id is a
     * no-op before then.
     */
    private var mChannel: RoomBean? = null
    private var mFrom: String? = null

    /**
     * Current role. Starts as the server's role on join, then setRoleAttr changes it to REQUESTER
     * when the user's own requestMic message is received, or to DIRECTOR when showUserList finds
     * the user in the director seat.
     */
    private var mRole: Int = 0

    /**
     * Role the server gave on join or rejoin. getRole returns it, and a "downRequest" message
     * restores mRole to it, so a temporary REQUESTER or DIRECTOR state never shows up here.
     */
    private var mOriginRole: Int = 0

    /**
     * Chat history kept by the subscriber in addChatMessage; it holds at most 50 entries, because
     * the oldest is dropped before the 51st is added.
     */
    private val mChatMessages: MutableList<MessageBean> = mutableListOf()

    private val mRequesters: MutableList<SyUserBean> = mutableListOf()

    /**
     * Speaker seats built by initSpeakers; the list index equals the seat position, and mPosition
     * indexes into it.
     */
    private val mSpeakers: MutableList<SeatBean> = mutableListOf()

    /**
     * Placeholder director seat with an empty name and status 1, used until showUserList builds
     * one from the role list. With status 1, micMuteOrNot calls openDirectorMic.
     */
    private var mDirector: SeatBean = SeatBean(POSITION_DIRECTOR, name = "", status = 1)

    // 自己所在的麦位，-1 表示不在麦上
    private var mPosition = -1

    /**
     * Created lazily by the first addChatMessage call. It is set back to null when its subscriber
     * fails, so the next call builds a new subject and subscriber.
     */
    private var msgSubject: PublishSubject<MessageBean>? = null
    /**
     * True when the join result has disSay == 1, or after the user's own userSilence message; it
     * is cleared by userSilenceCancel. While it is set, sendMessage refuses to send.
     */
    private var mSilenced = false
    private var mApiFinished = true
    /**
     * Only ever assigned its initial value, in the code shown; mApiFinished is likewise only
     * initialised.
     */
    private var mMessageCenterJoined = true
    /**
     * Set by joinChannel and cleared after the first userJoinChannelSuccess handler appends the
     * system alert, so the alert is shown once per join.
     */
    private var mNeedShowAlert = false
    /**
     * Set by joinChannel and cleared once the greeting is added for the user's own
     * userJoinChannel, which keeps the online count from changing for that first self-join.
     */
    private var mNeesShowWelcome = false
    private var mJoined = false

    /** The seat of the current user: a speaker seat, else the director seat (the anchor's). */
    private val mySeat: SeatBean
        get() = mSpeakers.getOrNull(mPosition) ?: mDirector

    /**
     * One-shot role-list refresh timer, started by startTimerGetRoleList and disposed by
     * stopTimerGetRoleList.
     */
    private var mTimerRoleList: Disposable? = null
    /**
     * Last-shown times in milliseconds, used for the chat cooldowns. They start at 0, so the first
     * egg, honey or turn-plate message is never held back by its cooldown.
     */
    private var mCurrentBreakEggShowingTime = 0L
    private var mCurrentHoneyCollectShowingTime = 0L
    private var mCurrentTurnPlateCollectShowingTime = 0L
    /**
     * Repeating five-minute rank refresh. startTimeTask creates it only when none is active.
     */
    private var mFiveMinTimeTask: Disposable? = null

    /**
     * Seconds before the role-list timer fires, read from preferences as a string. A stored "0"
     * parses to 0 and the timer fires at once; a non-numeric value such as "abc" gives null, and
     * the default of 10 is used.
     */
    private val mRoleListTime: Long =
        SPManager.getKeyValue(SPManager.getPullUsersKey(), "0").toLongOrNull() ?: 10L

    /**
     * Seat labels indexed by seat position. initSpeakers reads entries 0 to count-1, so the array
     * needs at least as many entries as the largest seat count (8).
     */
    private val seatNames = BaseApplication.INSTANCE.resources.getStringArray(R.array.seats)

    private var mJoinRoomResut: JoinRoomResut? = null
    private var mRoomType = ""

    /**
     * Room message entry point. The message is added to the chat screen first, own-user effects
     * follow, and onMessage then queues it for the action handler; that order puts text on screen
     * before state changes such as leaving the room.
     */
    private val messageCallback = object : MessageCenter.Callback {
        override fun onMessageReceived(message: MessageBean) {
            addChatMessage(message)
            doSelfAction(message)
            onMessage(message)
        }

        // Two separate queues: actions go through subject, while speaking indicators go through
        // voiceSubject, so bursts of indicators never delay room actions.
        private val subject = PublishSubject.create<MessageBean>()
        private val voiceSubject = PublishSubject.create<MessageBean>()

        // Both subscriptions are made while messageCallback is built, which happens when the
        // presenter is constructed, so messages can be handled as soon as joinChannelSuccess
        // registers the callback.
        init {
            subscribeMessage()
            subscribeVoice()
        }

        // Handles every queued room action on the main thread, one if/else branch per action
        // string. A message whose action has no branch is dropped without any effect.
        private fun subscribeMessage() {
            subject
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({

                        if (it.action == "userSilence") {
                            updateUserInfo(it.user)

                        } else if (it.action == "userSilenceCancel") {
                            updateUserInfo(it.user)

                        } else if (it.action == "channelClosed") {
                            // false marks the leave as not started by this user. The original
                            // message is posted on EventBus so that other listeners also learn the
                            // room closed.
                            leaveChannel(false)
                            ToastUtils2.showToast("房间关闭")
                            EventBus.getDefault().post(it)

                        } else if (it.action == "channelOpen") {
                            // Only the cached room's status changes; the room is not fetched
                            // again.
                            getRoomInfo()?.status = 0

                        } else if (it.action == "userGetOut") {
                            // If the removed user holds the seat mySeat resolves to, that seat is
                            // emptied and the view redraws it; the seat user is then refreshed
                            // through updateUserInfo.
                            it.user?.let { user ->
                                if (mySeat.user?.userid == user.userid) {
                                    mySeat.user = null
                                    view?.onSeatCleared(mySeat)
                                }
                                updateUserInfo(it.user)
                            }
                        } else if (it.action == "channelUpdate") {
                            // getChannelInfo broadcasts channelSync only when the score has
                            // changed, and the channelSync branch below only redraws the room, so
                            // this refetch cannot start a loop of messages.
                            getChannelInfo()

                        } else if (it.action == "sendGift") {
                            // Gifts sent by the current user are skipped here.
                            if (it.user?.userid != MessageCenter.getCurrentUser().userid) {
                                view?.showGiftMessage(it)
                                if (it.gift?.category_id != 3) {
                                }
                            }

                        } else if (it.action == "userJoinChannelSuccess") {
                            // The first join-success message after joinChannel appends the stored
                            // system alert to chat; later ones only notify the view.
                            if (mNeedShowAlert) {
                                val hello = SPManager.getChannelSystemAlert()
                                val kbScreenBean = MessageBean(
                                    "chatRoomSystemMessage",
                                    msg = MsgBean(msg = hello)
                                )

                                addChatMessage(kbScreenBean)
                                mNeedShowAlert = false
                            }

                            mJoined = true
                            if (mJoined) {
                                view?.onJoinedChannel()
                            }

                        } else if (it.action == "userLeaveChannel") {
                            it.user?.let { user ->
                                if (mySeat.user?.userid == user.userid) {
                                    mySeat.user = null
                                    view?.onSeatCleared(mySeat)
                                }

                                if (MessageCenter.getCurrentUser().userid != user.userid) {
                                    view?.refreshOnlineCount(-1)
                                }
                            }

                        } else if (it.action == "channelLogout") {
                            view?.onChannelLogout()

                        } else if (it.action == "startGame") {
                            // The sender's seat position selects where the game is shown; director
                            // games use a fixed 100 in its place.
                            var type = it.position
                            view?.startGame(type, it)

                        } else if (it.action == "startDirectorGame") {
                            view?.startGame(100, it)

                        } else if (it.action == "sendEmoji") {
                            var type = it.position
                            view?.showEmoji(type, it)

                        } else if (it.action == "sendDirectorEmoji") {
                            view?.showEmoji(100, it)
                            
                        } else if (it.action == "userJoinChannel") {
                            // For the user's own first join after joinChannel, the room greeting
                            // is added and an analytics event with room, user and origin is
                            // logged, and the online count stays as it is. Any later self-join,
                            // and every join by another user, adds 1 to the count.
                            if (it.user?.userid == MessageCenter.getCurrentUser().userid) {
                                if (mNeesShowWelcome) {
                                    val greetingMsg = MessageBean(
                                        "userJoinChannelSuccess",
                                        user = it.user)
                                    greetingMsg.msg = MsgBean(msg = getRoomInfo()?.greeting ?: "")
                                    addChatMessage(greetingMsg)

                                    val map = mutableMapOf<String, String?>()
                                    map["roomID"] = getRoomInfo()?.id
                                    map["userID"] = "${MessageCenter.getCurrentUser().userid}"
                                    map["from"] = mFrom
                                    UmengUtils.onEvent(view?.getViewContext(), "videoRoomJoin", map.toMap())
                                    mNeesShowWelcome = false
                                } else {
                                    view?.refreshOnlineCount(1)
                                }
                            } else {
                                view?.refreshOnlineCount(1)
                            }

                        } else if (it.action == "startPK"
                            || it.action == "stopPK"
                            || it.action == "syncPK"
                            || it.action == "channelSync") {
                            // ExtraBean type 1 matches what syncPK, startPK and stopPK broadcast,
                            // and type 4 matches the channelSync that getChannelInfo sends. Empty
                            // data, or data that fails to parse, is skipped.
                            it.extra?.let { extra ->
                                // type 1 carries a PK list, type 4 carries room data
                                if (extra.type == 1 && extra.data.isNotEmpty()) {
                                    val pkList = GsonUtils.instance.jsonToBean<PKListBean>(extra.data, PKListBean::class.java)
                                    pkList?.let { list ->
                                        view?.showPK(list)
                                    }
                                }

                                if (extra.type == 4 && extra.data.isNotEmpty()) {
                                    val bean = GsonUtils.instance.jsonToBean<RoomBean>(extra.data, RoomBean::class.java)
                                    bean?.let { roomBean ->
                                        view?.showRoomInfo(roomBean)
                                    }
                                }
                            }

                        } else if (it.action == "clean") {
                            // Clears the view and re-adds the standard header messages.
                            cleanMessages()

                        } else if (it.action == "userLevelUpgrade") {

                        } else if (it.action == "joinFuns") {

                        } else if (it.action == "editFuns") {
                            view?.onEditFuns()

                        } else if (it.action == "sendBoon") {
                            EventBus.getDefault().post(RefreshRoomRedPack())
                            
                        } else if (it.action == "boonEmptied") {
                            // The payload is parsed as a BoonBean, and its owner, packet id and
                            // channel are passed to the view; if parsing fails, nothing happens.
                            it.extra?.let { extra ->
                                GsonUtils.instance.jsonToBean<BoonBean>(extra.data, BoonBean::class.java)
                                    ?.let { boonBean ->
                                        view?.onBoonEmptied(boonBean.owner_id, boonBean.redbag_id, boonBean.channel)
                                    }
                            }

                        } else if (it.action == "getBoon") {
                            
                        } else if (it.action == "concern") {
                            
                        } else if (it.action == "breakEgg") {
                            if (it.user?.userid != MessageCenter.getCurrentUser().userid) {
                            }

                        } else if (it.action == "honeyCollect") {
                            if (it.user?.userid != MessageCenter.getCurrentUser().userid) {
                            }
                            
                        } else if (it.action == "roomKing") {
                            // needSendSignal is false, so a king received from the room is only
                            // displayed and never signalled again.
                            it.extra?.let { extra ->
                                val roomKingBean = GsonUtils.instance.jsonToBean<RoomKingBean>(extra.data, RoomKingBean::class.java)
                                roomKingBean?.let { bean ->
                                    view?.showRoomBossKing(getRoomInfo()?.id ?: "", bean, false)
                                }
                            }

                        } else if (it.action == "startStreaming") {
                            // The director seat is re-read from the role list, and a ReplayBean is
                            // posted so that other listeners can react to the restarted stream.
                            startStreaming()
                            EventBus.getDefault().post(ReplayBean())
                        }
                    }, {
                        // An error in the handler ends this subscription; the subject stays open,
                        // so subscribing again restores delivery for later messages, but the
                        // failing message is lost.
                        LogUtils2.e(it)
                        // resubscribe so later messages are still handled
                        subscribeMessage()
                    })
        }

        private fun subscribeVoice() {
            // Speaking indicators use LATEST backpressure, so during a burst only the newest
            // pending indicator is delivered on the main thread.
            voiceSubject.toFlowable(BackpressureStrategy.LATEST)
                    .observeOn(AndroidSchedulers.mainThread())
                    .onBackpressureLatest()
                    .subscribe({
                        if (it.action == "speakerAudioIndicate") {
                            // The current user's own seat gets onSpeaking; for anyone else, each
                            // speaker seat holding that user id gets onSpeakerIndicate with its
                            // index.
                            it.user?.let { user ->
                                if (user.userid == mySeat.user?.userid) {
                                    view?.onSpeaking()

                                } else {
                                    mSpeakers.forEachIndexed { index, seat ->
                                        if (seat.user?.userid == user.userid) {
                                            view?.onSpeakerIndicate(index)
                                        }
                                    }
                                }
                            }
                        }
                    }, {
                        LogUtils2.e(it)
                        // Same recovery as subscribeMessage: log the error and attach a fresh
                        // subscriber to voiceSubject.
                        subscribeVoice()
                    })
        }

        // Called after addChatMessage has already shown the message. Chat and global danmaku sent
        // by other users stop here; the same actions from the current user, and every other
        // action, go on to the handler.
        fun onMessage(message: MessageBean) {
            // chat and danmaku from other users go straight to the screen
            if (message.action == "sendMessage") {
                if (message.user?.userid != MessageCenter.getCurrentUser().userid) {
                    return
                }
            }

            if (message.action == "sendGlobalDanmaku") {
                if (message.user?.userid != MessageCenter.getCurrentUser().userid) {
                    return
                }
            }

            subject.onNext(message)
        }


        // Sends the message to voiceSubject only, so it skips the chat screen and the action
        // handler.
        fun onVoiceIndicate(message: MessageBean) {
            voiceSubject.onNext(message)
        }

        // Expose the subjects so code outside this callback can observe or push messages.
        fun getSubject() = subject
        fun getVoiceSubject() = voiceSubject

    }


    /**
     * Socket listener, built with the presenter. joinChannelSuccess registers it with
     * ClientMessageManager and leaveChannel removes it.
     */
    private val mWsCallback = SocketCallback()

    /**
     * The stored user is read before the fetch, so its level can be compared with the fresh one.
     * Example: stored level 5, fetched level 6, with a room id present, stores the new user,
     * broadcasts userLevelUpgrade to the room and posts LevelUpgradeEvent(6). With no stored user,
     * the null level differs from any fetched level, so the event fires too.
     */
    override fun checkUserUpgrade() {
        val oldGradeInfo = SPManager.getCurrentUserInfo()
        mModel.fetchUserInfo()
            .`as`(view!!.bindAutoDispose())
            .subscribe({
                LogUtils2.e("checkUserUpgrade $it \n grade = ${it.data?.level} gradePoint = ${it.data?.level_point}")
                if (it.data != null) {
                    val newUser = it.data
                    // The current user is replaced only when the fetched bean differs from it,
                    // which keeps MessageCenter and preferences in step.
                    if (newUser != null && newUser != MessageCenter.getCurrentUser()) {
                        LogUtils2.e("checkUserUpgrade upgrade ${it.data} \n level ${it.data?.level}")
                        MessageCenter.setCurrentUser(it.data!!)
                        SPManager.setCurrentUserInfo(it.data!!)
                    }
                }
                val roomId = view?.getRoomId()
                if (oldGradeInfo?.level != it.data?.level) {
                    if (!roomId.isNullOrEmpty()) {
                        val message = MessageBean(
                            "userLevelUpgrade",
                            MessageCenter.getCurrentUser(), roomId = roomId
                        )
                        LogUtils2.d("checkUserUpgrade grade = ${it.data?.level}")
                        MessageCenter.sendMessage(roomId, message)
                        EventBus.getDefault().post(
                            LevelUpgradeEvent(
                                nowLevel = it.data?.level ?: 0
                            )
                        )
                    }
                }
            }, CheckUserUpgradeError<Throwable>())
    }

    /**
     * Fetches the available danmaku types; the view receives the list only when the response
     * carries one.
     */
    fun getDanmakuList() {
        mModel.getDanmakuList()
            .`as`(view!!.bindAutoDispose())
            .subscribe({
                it.data?.list?.let { list ->
                    view?.showDanmakuList(list)
                }
            }, DanmakuListError<Throwable>())
    }

    /**
     * 获取房间王冠用户
     */
    fun getRoomBossKing(needSendSignal: Boolean = false) {
        // Does nothing before a room is joined. needSendSignal is passed on to the view unchanged;
        // its default of false only displays the king.
        LogUtils2.e("getRoomBossKing channelID = ${mChannel?.id}")
        mChannel?.id?.let { roomId ->
            mModel.getRoomBossKing(roomId)
                .`as`(view!!.bindAutoDispose())
                .subscribe({
                    LogUtils2.e("getRoomBossKing $it")
                    it.data?.let { king -> view?.showRoomBossKing(roomId, king, needSendSignal) }
                }, RoomBossKingErrorConsumer)
        }
    }

    /**
     * Clears the role state and seat position before each join, so nothing from a previous room
     * carries over.
     */
    private fun reset() {
        mRole = 0
        mOriginRole = 0
        mPosition = -1
    }

    /**
     * Reads room id, password, origin and room type from the bundle; a missing bundle or room id
     * ends in DATA_ERROR before any request is made. The room type defaults to "2", and only "3"
     * changes the last flag of JoinChannelEvent.
     */
    override fun joinChannel(bundle: Bundle?) {
        if (bundle == null) {
            view?.showError(ErrorType.DATA_ERROR, "")
            return
        }
        val roomId = bundle.getString(RoomConstants.ROOM_KEY_ROOM_ID) ?: kotlin.run {
            view?.showError(ErrorType.DATA_ERROR, "")
            return
        }
        val roomPassword = bundle.getString(RoomConstants.ROOM_KEY_ROOM_PASSWORD) ?: ""
        mFrom = bundle.getString(RoomConstants.ROOM_KEY_ROOM_FROM)
        mRoomType = bundle.getString(RoomConstants.ROOM_KEY_ROOM_ROLE, "2") ?: "2"

        view?.updateJoinState(false)
        reset()

        val roomJoin = mModel.joinRoom(roomId, MessageCenter.getCurrentUser().userid, roomPassword)
        val roleList = mModel.getRoleList(roomId)
        // zip emits only once both the join and the role-list requests succeed; if either one
        // fails, only the error branch runs, and the room state is left unset.
        Observable.zip(roomJoin, roleList, JoinRoomRoleZipper)
            .`as`(view!!.bindAutoDispose())
            .subscribe({
                it.first.data?.let { data ->
                    mJoinRoomResut = data
                    mSilenced = data.disSay == 1
                    // With disJoin == 1 the room is not stored and no callbacks are registered,
                    // but the role list below is still handled.
                    if (data.disJoin == 1) {
                        view?.showError(ErrorType.FORBIDDEN, "禁止进入房间")
                    } else {
                        mChannel = data.roomInfo
                        // A missing micConfig becomes "", which initSpeakers turns into zero
                        // speaker seats.
                        initSpeakers(data.roomInfo?.micConfig ?: "")
                        mChannel?.let { room ->
                            view?.showRoomInfo(room)
                            getRankTopThree(room.id)
                            // Rank is fetched at once here; the five-minute timer only fires after
                            // its first full interval.
                            startTimeTask()
                        }
                        // joinChannelSuccess sets both roles and registers the message callbacks
                        // before the alert and welcome flags are set. syncPK(false) shows the
                        // current PK without broadcasting it again.
                        joinChannelSuccess(data)
                        mNeedShowAlert = true
                        mNeesShowWelcome = true
                        syncPK(false)
                        getRoomBossKing()
                        view?.onUserInfoReady()

                        //游客id
                        if (MessageCenter.getCurrentUser().userid >= 1000000000) {
                            MessageCenter.getCurrentUser().userid = data.userId
                            if (!BaseApplication.isLetvChannel()) {
                                val dec = DecimalFormat("000000")
                                val userName =
                                    "Bee用户${dec.format(data.userId % (1000 * 1000))}"
                                MessageCenter.getCurrentUser().username = userName
                                LogUtils2.d("App visitor joinChannel userId:" + data.userId + " - username" + MessageCenter.getCurrentUser().username)
                            }
                        }

                        //渠道用户,并且userInfo属于游客
                        data.userInfo?.let { info ->
                            if (info.userid >= 1000000000 && BaseApplication.isLetvChannel()) {
                                MessageCenter.setCurrentUser(info)
                            }
                        }

                        view?.onJoinChannelSuccess()
                    }
                }

                // showUserList must run first, because sendJoinLoveTeamBaseInfo reads the director
                // seat it builds, and that call ends by posting JoinChannelEvent. GetPlayerEvent
                // carries the first jockey, so it relies on the list having at least one entry.
                it.second.data?.let { roles ->
                    showUserList(roles)
                    sendJoinLoveTeamBaseInfo(mDirector)
                    EventBus.getDefault().post(GetPlayerEvent(roles.jockeyList!![0]))
                }
            }, {
                // Error codes map to view error types: 10020000 to NETWORK_ERROR, 4060 to
                // ROOM_LOCK, 4061 to ROOM_INVALID, 4010 to ROOM_UNEXSIT, 4101 to ROOM_APP_ONLY,
                // and any other code to ROOM_ERROR. Every ApiException except 10020000 also clears
                // the room id held by ChatRoomActivity; other throwables are only logged.
                if (it is ApiException) {
                    when (it.code) {
                        10020000 -> {
                            view?.showError(ErrorType.NETWORK_ERROR, "")
                        }
                        4060 -> {
                            ChatRoomActivity.setRoomId(null)
                            view?.showError(ErrorType.ROOM_LOCK, "")
                        }
                        4061 -> {
                            ChatRoomActivity.setRoomId(null)
                            view?.showError(ErrorType.ROOM_INVALID, "")
                        }
                        4010 -> {
                            ChatRoomActivity.setRoomId(null)
                            view?.showError(ErrorType.ROOM_UNEXSIT, "")
                        }
                        4101 -> {
                            ChatRoomActivity.setRoomId(null)
                            view?.showError(ErrorType.ROOM_APP_ONLY, "")
                        }
                        else -> {
                            ChatRoomActivity.setRoomId(null)
                            view?.showError(ErrorType.ROOM_ERROR, "")
                        }
                    }
                }
                LogUtils2.dTag("ChatRoomPresenter", it.message)
            })
    }

    /**
     * Posts whatever room and join result are cached when it is called; the last flag is true only
     * for room type "3".
     */
    override fun sendJoinChannel() {
        EventBus.getDefault().post(
            JoinChannelEvent(
                mChannel, mJoinRoomResut, true,
                mRoomType == "3"
            )
        )
    }

    /**
     * The guest id comes from the seat's user, then from the room owner's userInfo, then falls
     * back to 0. The love-team request is made only when a stored user exists and the id is not 0;
     * on success, on failure and when the request is skipped, sendJoinChannel is called, so
     * JoinChannelEvent is posted in every case.
     */
    override fun sendJoinLoveTeamBaseInfo(syUserBean: SeatBean) {
        val guestId = syUserBean.user?.userid
            ?: this.getRoomInfo()?.userInfo?.userid
            ?: 0
        if (SPManager.getCurrentUserInfo() != null && guestId != 0) {
            mLoveTeamModel.getLoveTeamBaseInfo(SPManager.getCurrentUserInfo()!!.userid, guestId)
                .`as`(view!!.bindAutoDispose())
                .subscribe({
                    it.data?.let { info ->
                        view?.showLoveTeamBaseInfo(info)
                    }
                    sendJoinChannel()
                }, {
                    LogUtils2.d(it.message)
                    sendJoinChannel()
                })
        } else {
            sendJoinChannel()
        }
    }

    /**
     * A new interval is built only when there is none or the current one is disposed, so a
     * repeated join does not stack timers. The subscription is tied to the view through
     * bindAutoDispose.
     */
    private fun startTimeTask() {
        if (mFiveMinTimeTask == null || mFiveMinTimeTask?.isDisposed != false) {
            mFiveMinTimeTask?.dispose()
            mFiveMinTimeTask = null

            mChannel?.let { channel ->
                mFiveMinTimeTask = Observable.interval(5, TimeUnit.MINUTES)
                    .observeOn(AndroidSchedulers.mainThread())
                    .`as`(view!!.bindAutoDispose())
                    .subscribe({ getRankTopThree(channel.id) }, { LogUtils2.d(it) })
            }
        }
    }

    /**
     * Loads the room's top-three ranking and passes it to the view; errors are only logged.
     */
    private fun getRankTopThree(roomID: String) {
        mModel.getRankTopThree(roomID)
            .`as`(view!!.bindAutoDispose())
            .subscribe({
                LogUtils2.d("okhttp $it")
                it.data?.let { data ->
                    view?.showRankTopThree(data)
                }
            }, { LogUtils2.d(it) })
    }

    /**
     * Maps micConfig to a seat count: "1+6" gives 6 seats, "1+8" gives 8, and any other value
     * gives 0. Existing seats are discarded and new empty seats are made for positions 0 to
     * count-1, each named from seatNames.
     */
    private fun initSpeakers(channelType: String) {
        val count = when (channelType) {
            "1+6" -> {
                6
            }
            "1+8" -> {
                8
            }
            else -> {
                0
            }
        }
        mSpeakers.clear()
        for (i in 0 until count) {
            val seat = SeatBean(i, name = seatNames[i])
            mSpeakers.add(seat)
        }
        view?.initSeats(channelType)
    }

    /**
     * 获取房间角色
     */
    private fun rejoinChannel() {
        mChannel?.id?.let {
            mModel.joinRoom(it, MessageCenter.getCurrentUser().userid)
                .`as`(view!!.bindAutoDispose())
                .subscribe({ response ->
                    response.data?.let { data ->
                        mRole = data.role
                        mOriginRole = data.role
                        view?.onRoleChanged()
                    }
                }, { LogUtils2.d(it) })
        }
    }

    /**
     * 获取房间信息
     */
    override fun getRoomInfo(): RoomBean? {
        return mChannel
    }

    /**
     * 获取用户角色
     */
    override fun getRole(): Int {
        // Returns the server-given role, not mRole, so callers never see the temporary REQUESTER
        // or DIRECTOR state.
        return mOriginRole
    }

    /**
     * Once the view is gone, the periodic refresh is stopped instead of making a request that
     * could not be bound to a view.
     */
    override fun getRoleList(refresh: Boolean) {
        if (view != null) {
            mChannel?.id?.let {
                mModel.getRoleList(it)
                    .`as`(view!!.bindAutoDispose())
                    .subscribe({ role ->
                        showUserList(role.data, refresh)
                    }, { LogUtils2.d(it) })
            }
        } else {
            stopTimerGetRoleList()
        }
    }

    /**
     * Any running timer is disposed first, then a single timer fires after mRoleListTime seconds.
     * It refreshes the role list, and also the room info when the user holds a seat; on error it
     * still refreshes the role list. The timer is not bound to the view, so leaveChannel stops it
     * explicitly.
     */
    private fun startTimerGetRoleList() {
        stopTimerGetRoleList()

        mTimerRoleList = Observable.timer(mRoleListTime, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer {
                getRoleList(true)
                if (mPosition != -1) {
                    getChannelInfo()
                }
            }, Consumer {
                LogUtils2.d(it)
                getRoleList(true)
            })
    }

    private fun stopTimerGetRoleList() {
        if (mTimerRoleList != null && !mTimerRoleList!!.isDisposed) {
            mTimerRoleList!!.dispose()
        }
    }

    /**
     * A null join result registers nothing, and the room then receives no messages.
     */
    private fun joinChannelSuccess(result: JoinRoomResut?) {
        result?.let {
            mRole = it.role
            mOriginRole = it.role
            MessageCenter.addMessageCallback(messageCallback)
            ClientMessageManager.addCallback(mWsCallback)
        }
    }

    /**
     * The director seat is rebuilt from the first jockey, or as an empty placeholder when the list
     * is empty. If that jockey is the current user, mRole becomes DIRECTOR while mOriginRole stays
     * as it was; a null result leaves the seat as it is.
     */
    private fun showUserList(result: RoleListResult?, refresh: Boolean = false) {
        if (result != null) {
            val jockeyList = result.jockeyList ?: emptyList()
            this.mDirector = if (jockeyList.lastIndex >= 0) SeatBean(POSITION_DIRECTOR, user = jockeyList[0]) else SeatBean(POSITION_DIRECTOR, name = "")
            val user = mDirector.user
            if (user != null && user.userid == MessageCenter.getCurrentUser().userid && mRole != Role.DIRECTOR) {
                setRoleAttr(Role.DIRECTOR)
            }
            mDirector.position = POSITION_DIRECTOR
            view?.showDirector(mDirector)
        }
    }

    /**
     * Callbacks are removed first, so no room or socket message is handled during teardown. The
     * message-center room is left last, while mChannel still holds its id; mChannel itself is not
     * cleared.
     */
    override fun leaveChannel(closeBySelf: Boolean) {
        MessageCenter.removeMessageCallback(messageCallback)
        ClientMessageManager.removeCallback(mWsCallback)
        ChatRoomActivity.setRoomId(null)
        EventBus.getDefault().post(
            LeaveChannelEvent(
                true, false, true, mChannel?.id
            )
        )
        stopTimerGetRoleList()
        view?.onLeaveChannel(closeBySelf)
        mChannel?.id?.let { MessageCenter.leaveRoom(it) }
    }

    /**
     * The result is only logged; the cached room status changes only when a channelClosed or
     * channelOpen message is handled.
     */
    override fun closeChannel() {
        mChannel?.id?.let { roomId ->
            mModel.closeRoom(roomId)
                .`as`(view!!.bindAutoDispose())
                .subscribe({ LogUtils2.d("closeChannel $roomId $it") }, { LogUtils2.d(it) })
        }
    }

    override fun openChannel() {
        mChannel?.id?.let { roomId ->
            mModel.openRoom(roomId)
                .`as`(view!!.bindAutoDispose())
                .subscribe({ LogUtils2.d("openChannel $roomId $it") }, { LogUtils2.d(it) })
        }
    }

    /**
     * A send goes ahead only with a room, non-blank text and a network connection; each attempt is
     * logged for analytics before the server checks the text. A result with validate false shows
     * the sensitive-word toast.
     */
    override fun sendDanmaku(userid: Int, danmaku: DanmakuBean, word: String) {
        mChannel?.id?.let { channelID ->
            if (word.isBlank()) {
                return
            }
            if (!NetworkUtils2.isConnected()) {
                return
            }
            filterEventStats(word)
            mModel.filterWord(word)
                .`as`(view!!.bindAutoDispose())
                .subscribe({
                    it.data?.let { data ->
                        val resultWord = if (data.validate) word else null
                        if (resultWord.isNullOrEmpty()) {
                            ToastUtils2.showToast(R.string.base_text_sensitive_word_toast)
                        } else {
                            sendDanmaku(userid, danmaku, channelID, resultWord)
                        }
                    }
                }, { LogUtils2.d(it) })
        }
    }

    /**
     * The message type is danmu_style + 10. Style 4 gives 14, which becomes sendGlobalDanmaku and
     * is shown locally but not sent to the room; style 1 gives 11, which is shown and sent as
     * sendMessage. The local copy goes straight to the view, not through addChatMessage.
     */
    private fun sendDanmaku(userid: Int, danmaku: DanmakuBean, channelID: String, word: String) {
        mModel.sendDanmaku(userid, danmaku.danmu_id, channelID, word)
            .`as`(view!!.bindAutoDispose())
            .subscribe({
                val message =
                    MessageBean(
                        if (danmaku.danmu_style + 10 == 14) {
                            "sendGlobalDanmaku"
                        } else {
                            "sendMessage"
                        },
                        MessageCenter.getCurrentUser(),
                        MsgBean(
                            msg = word,
                            type = danmaku.danmu_style + 10
                        )
                    )
                LogUtils2.d("sendDanmaku $message")
                view?.showChatMessage(message)
                view?.showDanmaku(message)

                mChannel?.let { channelBean ->
                    channelBean.id?.let { roomId ->
                        if (danmaku.danmu_style + 10 != 14) {
                            MessageCenter.sendMessage(
                                roomId,
                                MessageBean("sendMessage", msg = MsgBean(msg = word, type = danmaku.danmu_style + 10))
                            )
                        }
                    }
                }
            }, {
                // Codes 2008 and 2009 share the token toast, 4003 opens recharge, and codes
                // without a branch, or non-API errors, are only logged.
                if (it is ApiException) {
                    when (it.code) {
                        2008 -> {
                            ToastUtils2.showToast("accesstoken无效，请返回重新登录")
                        }
                        2009 -> {
                            ToastUtils2.showToast("accesstoken无效，请返回重新登录")
                        }
                        4002 -> {
                            ToastUtils2.showToast("您的余额查询失败，请稍后重试")
                        }
                        4003 -> {
                            view?.showRecharge()
                        }
                        4004 -> {
                            ToastUtils2.showToast("未知错误，请稍后重试")
                        }
                        4009 -> {
                            ToastUtils2.showToast("弹幕类型不存在，请重试")
                        }
                        4010 -> {
                            ToastUtils2.showToast("弹幕内容违规，请重新输入")
                        }
                        else -> {
                            LogUtils2.e("sendDanmaku error $it")
                        }
                    }
                } else {
                    LogUtils2.e("sendDanmaku error $it")
                }
            })
    }

    /**
     * Checks run in order: blank text, then silenced (the only one with a toast), then network.
     * Text the filter rejects shows the sensitive-word toast; accepted text is shown locally, sent
     * to the room and reported as daily task type 2 with the director's id, or 0 when the seat is
     * empty.
     */
    override fun sendMessage(msg: String) {
        if (msg.isBlank()) {
            return
        }
        if (mSilenced) {
            ToastUtils2.showToast("已被禁言, 不能发送消息")
            return
        }
        if (!NetworkUtils2.isConnected()) {
            return
        }
        filterEventStats(msg)
        mModel.filterWord(msg)
            .`as`(view!!.bindAutoDispose())
            .subscribe({
                it.data?.let { data ->
                    val word = if (data.validate) msg else null
                    if (word.isNullOrEmpty()) {
                        ToastUtils2.showToast(R.string.base_text_sensitive_word_toast)
                    } else {
                        view?.let { v ->
                            v.showChatMessage(
                                MessageBean(
                                    "sendMessage",
                                    MessageCenter.getCurrentUser(),
                                    MsgBean(word)
                                )
                            )
                        }

                        mChannel?.id?.let { roomId ->
                            LogUtils2.d("sendMessage ${MsgBean(word)}")
                            MessageCenter.sendMessage(roomId, MessageBean("sendMessage", msg = MsgBean(word)))
                            val iDailyTaskService =
                                ARouter.getInstance()
                                    .build("/mine/DailyTaskManager")
                                    .navigation() as IDailyTaskService
                            iDailyTaskService.reportTask(2, 0, 0, mDirector.user?.userid
                                ?: 0)
                        }
                    }
                }
            }, { LogUtils2.d(it) })
    }

    /**
     * Logs the text, the user id and a fixed origin for every attempt, before the server decides
     * whether the text passes.
     */
    private fun filterEventStats(keyword: String) {
        UmengUtils.onEvent(
            view?.getViewContext(),
            "textPorn",
            mapOf(
                "keyword" to keyword,
                "userID" to MessageCenter.getCurrentUser().userid.toString(),
                "from" to "voiceroom"
            )
        )
    }

    /**
     * The director sends startDirectorGame without a position, a seated user sends startGame with
     * mPosition, and a user on neither sends nothing.
     */
    override fun sendGame(gameBean: GameBean) {
        if (!NetworkUtils2.isConnected()) {
            return
        }
        mChannel?.id?.let { coroomId ->
            val user = mDirector.user
            if (user != null && user.userid == MessageCenter.getCurrentUser().userid) {
                MessageCenter.sendMessage(coroomId, MessageBean("startDirectorGame", game = gameBean))
            } else {
                if (mPosition != -1) {
                    MessageCenter.sendMessage(coroomId, MessageBean("startGame", game = gameBean, position = mPosition))
                }
            }
        }
    }

    /**
     * The emoji id travels as the message text and its name in gameName. Non-directors send with
     * mPosition even when it is -1.
     */
    override fun sendEmoji(emojiBean: EmojiBean) {
        if (!NetworkUtils2.isConnected()) {
            return
        }
        mChannel?.id?.let { coroomId ->
            val user = mDirector.user
            if (user != null && user.userid == MessageCenter.getCurrentUser().userid) {
                MessageCenter.sendMessage(coroomId, MessageBean("sendDirectorEmoji", msg = MsgBean(emojiBean.id.toString()), gameName = emojiBean.name))
            } else {
                MessageCenter.sendMessage(coroomId, MessageBean("sendEmoji", msg = MsgBean(emojiBean.id.toString()), gameName = emojiBean.name, position = mPosition))
            }
        }
    }

    /**
     * The upDirector message is broadcast with the chosen user as receiver only after the server
     * accepts the change.
     */
    override fun upDirector(user: SyUserBean) {
        mChannel?.id?.let { coroomId ->
            mModel.upDirector(coroomId, user.userid)
                .`as`(view!!.bindAutoDispose())
                .subscribe({
                    MessageCenter.sendMessage(coroomId, MessageBean("upDirector", receiver = user))
                }, { LogUtils2.d(it) })
        }
    }

    /**
     * Needs a user in the director seat. On success the view redraws the cached director seat,
     * which this method does not change.
     */
    override fun downDirector() {
        mChannel?.id?.let { roomId ->
            mDirector.user?.let { user ->
                mModel.downDirector(roomId, user.userid)
                    .`as`(view!!.bindAutoDispose())
                    .subscribe({
                        LogUtils2.d("downDirector $roomId ${user.userid} $it")
                        view?.showDirector(mDirector)
                    }, { LogUtils2.d(it) })
            }
        }
    }

    override fun openDirectorMic(user: SyUserBean, position: Int) {
        mChannel?.id?.let { roomId ->
            mModel.openDirectorMic(roomId, 0)
                .`as`(view!!.bindAutoDispose())
                .subscribe({ LogUtils2.d("openDirectorMic $roomId ${user.userid} $it") }, { LogUtils2.d(it) })
        }
    }

    override fun closeDirectorMic(user: SyUserBean, position: Int) {
        mChannel?.id?.let { roomId ->
            mModel.closeDirectorMic(roomId, 0)
                .`as`(view!!.bindAutoDispose())
                .subscribe({ LogUtils2.d("closeDirectorMic $roomId ${user.userid} $it") }, { LogUtils2.d(it) })
        }
    }

    override fun cancelRequestMicSelf() {
        downRequestMic(MessageCenter.getCurrentUser())
    }

    override fun closeMic(user: SyUserBean, position: Int) {
        mChannel?.id?.let {
            mModel.closeMic(it, user.userid, position)
                .`as`(view!!.bindAutoDispose())
                .subscribe({ response -> LogUtils2.d("closeMic $it ${user.userid} $position $response") }, { LogUtils2.d(it) })
        }
    }

    /**
     * Toggles the current user's microphone. In the director seat, status 1 leads to
     * openDirectorMic and any other status to closeDirectorMic; on a speaker seat, status 1 leads
     * to openMic and otherwise closeMic. Users in neither seat cause no call.
     */
    override fun micMuteOrNot() {
        val user = mDirector.user
        if (user != null && user.userid == MessageCenter.getCurrentUser().userid) {
            if (mDirector.status == 1) {
                openDirectorMic(MessageCenter.getCurrentUser(), POSITION_DIRECTOR)
            } else {
                closeDirectorMic(MessageCenter.getCurrentUser(), POSITION_DIRECTOR)
            }
        } else {
            val seat = mSpeakers.getOrNull(mPosition)
            if (seat != null) {
                val seatUser = seat.user
                if (seatUser != null && seatUser.userid == MessageCenter.getCurrentUser().userid) {
                    if (seat.status == 1) {
                        openMic(MessageCenter.getCurrentUser(), mPosition)
                    } else {
                        closeMic(MessageCenter.getCurrentUser(), mPosition)
                    }
                }
            }
        }
    }

    override fun userSilence(user: SyUserBean) {
        mChannel?.id?.let {
            mModel.userSilence(it, user.userid)
                .`as`(view!!.bindAutoDispose())
                .subscribe({ response -> LogUtils2.d("userSilence $it ${user.userid} $response") }, { LogUtils2.d(it) })
        }
    }

    override fun userSilenceCancel(user: SyUserBean) {
        mChannel?.id?.let {
            mModel.userSilenceCancel(it, user.userid)
                .`as`(view!!.bindAutoDispose())
                .subscribe({ response -> LogUtils2.d("userSilenceCancel $it ${user.userid} $response") }, { LogUtils2.d(it) })
        }
    }

    override fun userGoout(user: SyUserBean) {
        mChannel?.id?.let {
            mModel.userGoout(it, user.userid)
                .`as`(view!!.bindAutoDispose())
                .subscribe({ response -> LogUtils2.d("userGoout $it ${user.userid} $response") }, { LogUtils2.d(it) })
        }
    }

    override fun userGooutCancel(user: SyUserBean) {
        mChannel?.id?.let {
            mModel.userGooutCancel(it, user.userid)
                .`as`(view!!.bindAutoDispose())
                .subscribe({ }, { LogUtils2.d(it) })
        }
    }

    /**
     * The seat status passed to the view is the director seat's status, 0 for the audience, or the
     * speaker seat's status; any other position must be a valid index into mSpeakers.
     */
    override fun userStatus(user: SyUserBean, position: Int) {
        mChannel?.id?.let { roomId ->
            if (!NetworkUtils2.isConnected()) {
                return
            }
            when (position) {
                POSITION_DIRECTOR -> {
                    view?.showUserStatus(roomId, user, mDirector.status, mOriginRole, position)
                }
                POSITION_AUDIENCE -> {
                    view?.showUserStatus(roomId, user, 0, mOriginRole, position)
                }
                else -> {
                    view?.showUserStatus(roomId, user, mSpeakers[position].status, mOriginRole, position)
                }
            }
        }
    }

    /**
     * The follow state is true only when the response code is 0; a failed request reports false.
     */
    fun getConfirmConcern(uid: Int) {
        mModel.getConfirmConcern(uid)
            .`as`(view!!.bindAutoDispose())
            .subscribe({
                LogUtils2.d("it")
                view?.updateFollowState(it.code == 0)
            }, {
                LogUtils2.d(it.toString())
                view?.updateFollowState(false)
            })
    }

    /**
     * After the follow succeeds, the toast and the concernChanged event come first; only inside a
     * room is the view updated and a concern message broadcast.
     */
    override fun userFollow(user: SyUserBean) {
        mModel.follow(user.userid)
            .`as`(view!!.bindAutoDispose())
            .subscribe({
                ToastUtils2.showToast(R.string.chatroom_follow_success)
                EventBus.getDefault().post(EventMessage(EventCodes.concernChanged()))
                mChannel?.let {
                    val message = MessageBean(
                        "concern", MessageCenter.getCurrentUser(), receiver = user
                    )
                    view?.updateFollowState(true)
                    MessageCenter.sendMessage(it.id, message)
                }
            }, { LogUtils2.d(it) })
    }

    override fun userFollowCancel(user: SyUserBean) {
        mModel.followCancel(user.userid)
            .`as`(view!!.bindAutoDispose())
            .subscribe({
                ToastUtils2.showToast(R.string.chatroom_follow_cancel_success)
                view?.updateFollowState(false)
                EventBus.getDefault().post(EventMessage(EventCodes.concernChanged()))
            }, { LogUtils2.d(it) })
    }

    /**
     * True only when exactly one speaker seat holds the current user; no seat, or the same user in
     * two seats, gives false.
     */
    override fun isOnSeat(): Boolean {
        val onSeats: List<SeatBean> =
            mSpeakers.filter { it.user != null && it.user!!.userid == MessageCenter.getCurrentUser().userid }
        return onSeats.size == 1
    }

    override fun getRoomOperation() {
        mModel.getRoomOperation()
            .`as`(view!!.bindAutoDispose())
            .subscribe({
                it.data?.let { data ->
                    view?.showRoomOperation(data)
                }
            }, { LogUtils2.d(it) })
    }

    /**
     * With sync true the PK list is broadcast as extra type 1, which other clients handle in the
     * syncPK branch; the local view is updated in both cases.
     */
    override fun syncPK(sync: Boolean) {
        val channelId = mChannel?.id ?: return
        mModel.syncPK(channelId)
            .`as`(view!!.bindAutoDispose())
            .subscribe({
                it.data?.let { data ->
                    if (sync) {
                        MessageCenter.sendMessage(channelId, MessageBean("syncPK", extra = ExtraBean(1, GsonUtils.toJson(data))))
                    }
                    view?.showPK(data)
                }
            }, { LogUtils2.d(it) })
    }

    /**
     * The PK started by the server is broadcast as startPK, type 1, and shown locally.
     */
    override fun startPK() {
        val channelId = mChannel?.id ?: return
        mModel.startPK(channelId)
            .`as`(view!!.bindAutoDispose())
            .subscribe({
                it.data?.let { data ->
                    MessageCenter.sendMessage(channelId, MessageBean("startPK", extra = ExtraBean(1, GsonUtils.toJson(data))))
                    view?.showPK(data)
                }
            }, { LogUtils2.d(it) })
    }

    /**
     * The request is keyed by sid, and the room id is used only to address the stopPK broadcast.
     */
    override fun stopPK(sid: Int) {
        val channelId = mChannel?.id ?: return
        mModel.stopPK(sid)
            .`as`(view!!.bindAutoDispose())
            .subscribe({
                it.data?.let { data ->
                    MessageCenter.sendMessage(channelId, MessageBean("stopPK", extra = ExtraBean(1, GsonUtils.toJson(data))))
                    view?.showPK(data)
                }
            }, { LogUtils2.d(it) })
    }

    /**
     * Sends the request only; mRole turns REQUESTER only when a requestMic message carrying the
     * current user reaches doSelfAction.
     */
    override fun requestMic() {
        mChannel?.id?.let {
            MessageCenter.sendMessage(it, MessageBean("requestMic"))
        }
    }

    /** The anchor's stream started again: the director seat is read anew. */
    private fun startStreaming() {
        getRoleList(true)
    }

    /**
     * After the view is cleared, three messages are added back through addChatMessage: the cleared
     * notice, the stored system alert, and the room greeting ("" when there is no room).
     */
    private fun cleanMessages() {
        view?.clearMessages()
        addChatMessage(
            MessageBean(
                action = "clean_message", msg = MsgBean(
                    msg = "公屏消息已清除"
                )
            )
        )
        //系统提示
        addChatMessage(
            MessageBean(
                action = "chatRoomSystemMessage",
                msg = MsgBean(msg = SPManager.getChannelSystemAlert())
            )
        )
        val joinMessage = MessageBean(action = "userJoinChannelSuccess")
        joinMessage.msg = MsgBean(msg = mChannel?.greeting ?: "")
        addChatMessage(joinMessage)
    }

    /**
     * 添加公屏消息
     */
    fun sendBreakEggOnScreen(message: MessageBean) {
        // The cooldown is read in seconds, default "60", and compared with the time addChatMessage
        // records for breakEgg messages. Example: a 60-second cooldown with the last egg shown 30
        // seconds ago returns at once; after 61 seconds the message is shown and added to the
        // room's store.
        if (System.currentTimeMillis() - mCurrentBreakEggShowingTime < SPManager.getKeyValue(
                SPManager.getEggMessageCdKey(),
                "60"
            ).toLong()
                * 1000
        ) {
            return
        }
        addChatMessage(message)
        mChannel?.id?.let {
            LogUtils2.d("sendBreakEggOnScreen $message")
            MessageCenter.addMessage(it, message)
        }
    }

    /**
     * 添加公屏消息
     */
    fun sendTurnPlateScreen(message: MessageBean) {
        // Shares the honey cooldown key, but is measured against the time addChatMessage records
        // for sendTurnWin messages.
        if (System.currentTimeMillis() - mCurrentTurnPlateCollectShowingTime < SPManager.getKeyValue(
                SPManager.getHoneyCdKey(),
                "60"
            ).toLong()
                * 1000
        ) {
            return
        }
        addChatMessage(message)
        mChannel?.id?.let {
            LogUtils2.d("sendTurnPlateScreen $message")
            MessageCenter.addMessage(it, message)
        }
    }

    /**
     * 显示蜂蜜收集
     */
    fun sendHoneyCollectOnScreen(message: MessageBean) {
        // Same gate as the egg path, using the honey cooldown key and the honeyCollect timestamp.
        if (System.currentTimeMillis() - mCurrentHoneyCollectShowingTime < SPManager.getKeyValue(
                SPManager.getHoneyCdKey(),
                "60"
            ).toLong()
                * 1000
        ) {
            return
        }
        addChatMessage(message)
        mChannel?.id?.let {
            LogUtils2.d("sendHoneyCollectOnScreen $message")
            MessageCenter.addMessage(it, message)
        }
    }

    /**
     * The cooldown checks run only once the subject exists; the call that creates it sends its
     * message through without them. Each accepted breakEgg, honeyCollect or sendTurnWin message
     * records the current time, so a second one inside the window is dropped.
     */
    private fun addChatMessage(message: MessageBean) {
        msgSubject?.let {
            // 同类公屏消息在冷却时间内只显示一次
            if (message.action == "breakEgg") {
                val value = SPManager.getKeyValue(SPManager.getEggMessageCdKey(), "60").toLong()
                if (System.currentTimeMillis() - mCurrentBreakEggShowingTime < value * 1000) {
                    return
                } else {
                    mCurrentBreakEggShowingTime = System.currentTimeMillis()
                }
            }
            if (message.action == "honeyCollect") {
                if (System.currentTimeMillis() - mCurrentHoneyCollectShowingTime < SPManager.getKeyValue(
                        SPManager.getHoneyCdKey(),
                        "60"
                    ).toLong()
                        * 1000
                ) {
                    return
                } else {
                    mCurrentHoneyCollectShowingTime = System.currentTimeMillis()
                }
            }
            if (message.action == "sendTurnWin") {
                if (System.currentTimeMillis() - mCurrentTurnPlateCollectShowingTime < SPManager.getKeyValue(
                        SPManager.getHoneyCdKey(),
                        "60"
                    ).toLong()
                        * 1000
                ) {
                    return
                } else {
                    mCurrentTurnPlateCollectShowingTime = System.currentTimeMillis()
                }
            }
            it.onNext(message)
        } ?: run {
            // The subscriber keeps the 50-entry buffer: with 50 stored, index 0 is removed and the
            // new message added, so the size stays at 50. If it fails, the subject is dropped and
            // the captured message is re-added through a new one.
            msgSubject = PublishSubject.create()
            msgSubject?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe({ msg ->
                    if (mChatMessages.size >= 50) {
                        mChatMessages.removeAt(0)
                    }
                    mChatMessages.add(msg)
                    view?.showChatMessage(msg)
                    LogUtils2.d("addChatMessage $msg")
                    addDanmakuMessage(msg)
                }, {
                    LogUtils2.e(it)
                    msgSubject = null
                    addChatMessage(message)
                })
            msgSubject?.onNext(message)
        }
    }

    /**
     * Passes the room id and user to the view; by default the status is -1 and downMic is false. A
     * null user or no room does nothing.
     */
    private fun updateUserInfo(user: SyUserBean?, status: Int = -1, downMic: Boolean = false) {
        mChannel?.id?.let { roomId ->
            if (user != null) {
                view?.updateSeatUser(roomId, user, status, downMic)
            }
        }
    }

    /**
     * The room is re-read from the server; if the score differs from the cached one (for example
     * 100 becoming 120), channelSync carrying the new room as extra type 4 is broadcast before the
     * cache is replaced.
     */
    fun getChannelInfo() {
        val roomId = mChannel?.id
        if (roomId != null) {
            mModel.getRoomInfo(roomId)
                .`as`(view!!.bindAutoDispose())
                .subscribe({
                    it.data?.let { data ->
                        if (mChannel?.score != data.score) {
                            MessageCenter.sendMessage(roomId, MessageBean("channelSync", extra = ExtraBean(4, GsonUtils.toJson(data))))
                        }
                        mChannel = data
                        view?.showRoomInfo(data)
                    }
                }, { LogUtils2.d(it) })
        }
    }

    /**
     * Only sendMessage and sendGlobalDanmaku messages with type 11 to 14, text and a sender reach
     * the danmaku layer; these are the types sendDanmaku builds from styles 1 to 4.
     */
    private fun addDanmakuMessage(bean: MessageBean) {
        if (bean.action == "sendMessage" || bean.action == "sendGlobalDanmaku") {
            LogUtils2.d("addDanmakuMessage $bean")
            if ((bean.msg?.type == 11) ||
                (bean.msg?.type == 13) ||
                (bean.msg?.type == 12) ||
                (bean.msg?.type == 14)
            ) {
                if (bean.msg?.msg != null) {
                    if (bean.msg != null && bean.user != null) {
                        view?.showDanmaku(bean)
                    }
                }
            }
        }
    }

    /**
     * Only messages whose sender is the current user change state here; all others return at the
     * first check.
     */
    private fun doSelfAction(bean: MessageBean) {
        val user = bean.user ?: return
        if (user.userid != MessageCenter.getCurrentUser().userid) {
            return
        }
        when (bean.action) {
            "requestMic" -> {
                setRoleAttr(Role.REQUESTER)
            }
            "downRequest" -> {
                setRoleAttr(mOriginRole)
            }
            "userSilence" -> {
                mSilenced = true
            }
            "userSilenceCancel" -> {
                mSilenced = false
            }
            "userGetOut" -> {
                // Being removed empties the director seat if the user held it, then leaves the
                // room with closeBySelf true.
                ToastUtils2.showToast(R.string.voice_chatroom_usergoout_user)
                val directorUser = mDirector.user
                if (directorUser != null && directorUser.userid == MessageCenter.getCurrentUser().userid) {
                    mDirector.user = null
                    view?.showDirector(mDirector)
                }
                leaveChannel(true)
            }
            "adminAdd", "adminDelete" -> {
                rejoinChannel()
            }
        }
    }

    private fun setRoleAttr(role: Int) {
        mRole = role
    }

    /**
     * A response with code 0 and data stores the user, restarts MessageCenter with it and tells
     * the view. Code 0 without data, any other code, or ApiException 2021 goes to the forced
     * login; any other error falls back to the stored user through gotoLogin(false).
     */
    override fun regainUser() {
        val token = SPManager.getAccessToken()
        if (token.isEmpty()) {
            gotoLogin(true)
        }
        mModel.fetchUserInfo()
            .`as`(view!!.bindAutoDispose())
            .subscribe({
                LogUtils2.d(it.toString())
                if (it.code == 0) {
                    it.data?.let { data ->
                        SPManager.setCurrentUserInfo(data)
                        MessageCenter.init(BaseApplication.INSTANCE, data)
                        view?.onUserRegained()
                    } ?: run {
                        gotoLogin()
                    }
                } else {
                    gotoLogin()
                }
            }, {
                val exception = it as? ApiException
                if (exception != null && exception.code == 2021) {
                    gotoLogin()
                } else {
                    gotoLogin(false)
                }
            })
    }

    /**
     * The forced path clears the access token and opens the login route. The other path reuses the
     * stored user when there is one, and opens login only when there is none.
     */
    private fun gotoLogin(forchLogin: Boolean = true) {
        if (forchLogin) {
            LogUtils2.dTag("flutter", "code !=0,go to flutter login")
            SPManager.setAccessToken("")
            ARouter.getInstance().build("/mine/LoginActivity").navigation(view as? Activity)
        } else {
            SPManager.getCurrentUserInfo()?.let { user ->
                MessageCenter.init(BaseApplication.INSTANCE, user)
                view?.onUserInfoReady()
            } ?: run {
                LogUtils2.dTag("flutter", "code !=0,go to flutter login")
                ARouter.getInstance().build("/mine/LoginActivity").navigation(view as? Activity)
            }
        }
    }

    /**
     * The two flags are passed to the model request and back to the view unchanged.
     */
    override fun getOnlineUser(onlyRefreshNumber: Boolean, isRefreshMore: Boolean) {
        mChannel?.id?.let { roomId ->
            mModel.getOnlineUser(roomId, onlyRefreshNumber, isRefreshMore)
                .`as`(view!!.bindAutoDispose())
                .subscribe({
                    it.data?.let { data ->
                        view?.showOnlineUser(data, onlyRefreshNumber, isRefreshMore)
                    }
                }, { LogUtils2.d(it) })
        }
    }

    /**
     * Puts a message on the same path as one received from the room: chat, self action, then the
     * action handler.
     */
    fun doMiniAppMessage(message: MessageBean) {
        messageCallback.onMessageReceived(message)
    }

    /**
     * The base address depends on AppUtils.isOnline; the room id and channel pcode are appended,
     * followed by a trailing space.
     */
    override fun getShareUrl(roomId: String): String {
        return StringBuilder().apply {
            if (AppUtils.isOnline()) {
                append("https://mp.voiceroom.example/web/room/share?roomid=")
            } else {
                append("https://mp-cdn.voiceroom.example/web/room/share?roomid=")
            }
            append(roomId)
            append("&pcode=")
            append(AppUtils.getChannelPcode())
            append(" ")
        }.toString()
    }

    /**
     * State 0 means no packets. Otherwise only the first packet decides: start_time_now_diff of -5
     * or 0 gives state 2, and 30 gives state 1. The full list is shown whenever the response has
     * data.
     */
    override fun getGroupRedPacket(roomId: String) {
        mModel.getGroupRedPacket(roomId)
            .`as`(view!!.bindAutoDispose())
            .subscribe({
                it.data?.let { re ->
                    if (re.list.isNullOrEmpty()) {
                        view?.showRedPackState(0, emptyList())
                    } else if (re.list!![0].start_time_now_diff <= 0) {
                        view?.showRedPackState(2, re.list!!)
                    } else {
                        view?.showRedPackState(1, re.list!!)
                    }
                    view?.showRedPackList(re)
                }
            }, { LogUtils2.d(it) })
    }

    /**
     * A refresh event is posted for every successful claim. When redbag_nums reaches 0 a
     * boonEmptied message with extra type 3 is sent to MessageCenter.getTarget(); 0 coins shows a
     * toast, and otherwise the claim is shown.
     */
    override fun getRedPackRecord(roomID: String, redPackID: String) {
        mModel.receiveRedPack(roomID, redPackID)
            .`as`(view!!.bindAutoDispose())
            .subscribe({
                it.data?.let { data ->
                    EventBus.getDefault().post(RefreshRoomRedPack())
                    //领完红包消息
                    if (data.redbag_nums == 0) {
                        val extra =
                            BoonBean(null, 0, redPackID, roomID, data.owner_id.toString())
                        val message = MessageBean(
                            action = "boonEmptied",
                            extra = ExtraBean(3, extra.toString())
                        )
                        MessageCenter.sendMessage(MessageCenter.getTarget(), message)
                    }
                    if (data.coins == 0) {
                        ToastUtils2.showToast("很遗憾，您没有抢到")
                    } else {
                        view?.showReceivedRedPack(data)
                    }
                }
            }, RedPackClaimErrorConsumer)
    }

    /**
     * Both love-team requests must succeed before the view gets the base and grade data together;
     * if either fails, GroupInfoErrorConsumer shows a toast.
     */
    override fun getLoveTeamInfo(userid: Int, anchorID: Int) {
        Observable.zip(
            mLoveTeamModel.getLoveTeamBaseInfo(userid, anchorID),
            mLoveTeamModel.getLoveTeamGradeInfo(userid, anchorID),
            LoveTeamInfoCombiner<HttpResponse<LoveTeamBaseInfo>, HttpResponse<LoveTeamGradeInfo>, Pair<HttpResponse<LoveTeamBaseInfo>, HttpResponse<LoveTeamGradeInfo>>>()
        )
            .`as`(view!!.bindAutoDispose())
            .subscribe({
                view?.showLoveTeamInfo(it.first.data, it.second.data)
            }, GroupInfoErrorConsumer)
    }

    override fun getLoveTeamBaseInfo(userid: Int, anchorID: Int) {
        mLoveTeamModel.getLoveTeamBaseInfo(userid, anchorID)
            .`as`(view!!.bindAutoDispose())
            .subscribe({
                it.data?.let { info ->
                    view?.showLoveTeamBaseInfo(info)
                }
            }, { LogUtils2.d(it) })
    }

    /**
     * A login gift value of 0 shows the login gift first. Only when that does not apply is the
     * new-user gift shown, and then only for value 0 and when it has not been shown before. If
     * either request fails, nothing is shown.
     */
    override fun checkLoginGift() {
        if (GiftUtils.isLoginGiftEnabled()) {
            Observable.zip(
                mModel.getLoginGiftState(),
                mModel.getNewUserGiftState(),
                BiFunction<HttpResponse<PropertyResult>, HttpResponse<PropertyResult>, Pair<HttpResponse<PropertyResult>, HttpResponse<PropertyResult>>> { t1, t2 ->
                    Pair(t1, t2)
                }
            )
                .`as`(view!!.bindAutoDispose())
                .subscribe({
                    val first = it.first.data
                    if (first != null && first.value == 0) {
                        view?.showLoginGift()
                    } else {
                        val second = it.second.data
                        if (second != null && second.value == 0 && !SPManager.hasShownNewUserGift()) {
                            view?.showNewUserGift()
                        }
                    }
                }, { LogUtils2.d(it) })
        } else {
            // With the feature flag off, no login gift dialog is shown.
            LogUtils2.d("checkLoginGift disabled")
        }
    }

    override fun downRequestMic(user: SyUserBean) {
    }

    override fun downMic(user: SyUserBean, position: Int) {
    }

    override fun upMic(user: SyUserBean, position: Int) {
    }

    override fun openMic(user: SyUserBean, position: Int) {
    }

    override fun clean() {
    }

    override fun onPause() {
    }

    override fun onResume() {
    }

    /**
     * Socket messages arrive on the socket's thread, are parsed from JSON and pushed to subject,
     * and are handled on the main thread by SocketMessageConsumer.
     */
    inner class SocketCallback : MessageCallback {

        val subject: PublishSubject<MessageBean> = PublishSubject.create<MessageBean>()

        init {
            subscribeMessage()
        }

        /**
         * The error consumer calls this again, so a handler failure only drops the message that
         * caused it.
         */
        private fun subscribeMessage() {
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
         * A null payload, or one that fails to parse into a MessageBean, is dropped after logging.
         */
        override fun onChannelMessageReceived(fuid: Int, trid: Int, msg: String?) {
            LogUtils2.dTag("pjf","onChannelMessageReceived")
            msg?.let {
                val bean = GsonUtils.instance.jsonToBean(it, MessageBean::class.java)
                LogUtils2.dTag("pjf","onChannelMessageReceived ${bean?.action ?: "null"}")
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
         * Logs the error and attaches a new subscriber to the same subject.
         */
        inner class ResubscribeErrorConsumer : Consumer<Throwable> {
            override fun accept(t: Throwable?) {
                onError(t)
            }

            private fun onError(e: Throwable?) {
                LogUtils2.e(e)
                subscribeMessage()
            }
        }

        /**
         * A null message is skipped; a non-null one is dispatched by action.
         */
        inner class SocketMessageConsumer : Consumer<MessageBean> {
            override fun accept(t: MessageBean?) {
                t?.also(this::onMessage)
            }

            /**
             * stopStreaming leaves the room as not closed by the user and reposts the message on
             * EventBus. Global danmaku from other users always reaches onGlobalDanmaku, and also
             * onRoomDanmaku when its channel matches the cached room id.
             */
            private fun onMessage(message: MessageBean) {
                LogUtils2.d("socket message  $message ")
                val action = message.action
                when (action) {
                    "stopStreaming" -> {
                        leaveChannel(false)
                        EventBus.getDefault().post(message)
                    }
                    "sendGlobalDanmaku" -> {
                        //全服弹幕
                        if (message.user?.userid != MessageCenter.getCurrentUser().userid) {
                            if (message.channel == mChannel?.id) {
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
         * Of all global messages, only sendGlobalDanmaku is passed to subject; every other action
         * is dropped.
         */
        override fun onGlobalMessageReceived(type: GlobalMsgType, code: Int, msg: String?) {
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
     * Error handlers shared by requests: they log, toast, refresh or do nothing.
     */
    object StackTraceErrorConsumer : Consumer<Throwable> {
        override fun accept(e: Throwable?) {
            showError(e)
        }
        private fun showError(e : Throwable?) {
            LogUtils2.e(e)
        }
    }

    /**
     * Used by getRoomBossKing; a failure is logged and the view is left unchanged.
     */
    object RoomBossKingErrorConsumer : Consumer<Throwable> {
        override fun accept(e: Throwable?) {
            logBossKingError(e)
        }
        private fun logBossKingError(e : Throwable?) {
            LogUtils2.e("getRoomBossKing ${e}")
        }
    }

    object GroupInfoErrorConsumer : Consumer<Throwable> {
        override fun accept(e: Throwable?) {
            showError(e)
        }
        private fun showError(e : Throwable?) {
            ToastUtils2.show("真爱团信息获取失败")
        }
    }

    /**
     * On a failed claim the packet list is still refreshed, so the view does not keep a stale
     * state, and a failure toast is shown.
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
     * Pairs the join response (first) with the role-list response (second); joinChannel reads them
     * in that order.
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
