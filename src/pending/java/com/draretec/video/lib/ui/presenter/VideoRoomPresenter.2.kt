package com.draretec.video.lib.ui.presenter

import com.draretec.video.lib.bean.ReplayBean
import com.draretec.voice.analytics.manager.UmengUtils
import com.draretec.voice.baselib.bean.RefreshRoomRedPack
import com.draretec.voice.baselib.bean.RoomBean
import com.draretec.voice.baselib.provider.SPManager
import com.draretec.voice.baselib.util.GsonUtils
import com.draretec.voice.baselib.util.ToastUtils2
import com.draretec.voice.message.center.lib.MessageCenter
import com.draretec.voice.message.center.lib.bean.MessageBean
import com.draretec.voice.message.center.lib.bean.MsgBean
import com.draretec.voice.message.center.lib.bean.PKListBean
import com.draretec.voice.message.center.lib.bean.RoomKingBean
import com.draretec.voice.voice.lib.bean.BoonBean
import io.reactivex.BackpressureStrategy
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.subjects.PublishSubject
import org.greenrobot.eventbus.EventBus

class VideoRoomPresenter {

    private val messageCallback = object : MessageCenter.MessageCallback {

        // Every message that is not another user's chat or global danmaku is pushed here and
        // handled on the main thread, so the view calls below never run on the socket thread.
        private val subject = PublishSubject.create<MessageBean>()
        // Speaker indications get their own stream so that a flood of them cannot delay room
        // events queued on subject.
        private val voiceSubject = PublishSubject.create<MessageBean>()

        // Subscriptions are made when the callback object is created, so no message pushed before
        // that point is lost to an absent observer.
        init {
            subscribeMessage()
            subscribeVoice()
        }

        private fun subscribeMessage() {
            subject
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        // Runs for every action before the branch below, so each message is
                        // offered to the honey-collect screen whatever its action.
                        sendHoneyCollectOnScreen(it)

                        if (it.action == "userSilence") {
                            sendTurnPlateScreen(it)
                            updateUserInfo(it.user)

                        } else if (it.action == "userSilenceCancel") {
                            updateUserInfo(it.user)

                        } else if (it.action == "channelClosed") {
                            leaveChannel(false)
                            ToastUtils2.showToast("房间关闭")
                            EventBus.getDefault().post(it)

                        } else if (it.action == "channelOpen") {
                            // Only the cached room status is set back to 0; the room is not
                            // fetched again here.
                            getRoomInfo()?.status = 0

                        } else if (it.action == "userGetOut") {
                            it.user?.let { user ->
                                if (mySeat.user?.userid == user.userid) {
                                    mySeat.user = null
                                    mView?.onSeatCleared(mySeat)
                                }
                                sendTurnPlateScreen(it)
                                updateUserInfo(it.user)
                            }
                        } else if (it.action == "channelUpdate") {
                            onChannelUpdate()

                        } else if (it.action == "sendGift") {
                            // Gifts sent by the current user are not shown again from the echo;
                            // gifts of category 3 are shown but not put on the screen.
                            if (it.user?.userid != MessageCenter.instance.userid) {
                                mView?.showGiftMessage(it)
                                if (it.gift?.category_id != 3) {
                                    sendTurnPlateScreen(it)
                                }
                            }

                        } else if (it.action == "userJoinChannelSuccess") {
                            // The system alert is shown once per presenter; the flag is cleared
                            // right after so a second join success does not repeat it.
                            if (mNeedShowAlert) {
                                val hello = SPManager.getChannelSystemAlert()
                                val kbScreenBean = MessageBean(
                                    "chatRoomSystemMessage",
                                    msg = MsgBean(msg = hello)
                                )

                                sendTurnPlateScreen(kbScreenBean)
                                mNeedShowAlert = false
                            }

                            // mJoined is set just before the check, so onJoinedChannel is always
                            // called on this action.
                            mJoined = true
                            if (mJoined) {
                                mView?.onJoinedChannel()
                            }

                        } else if (it.action == "userLeaveChannel") {
                            it.user?.let { user ->
                                if (mySeat.user?.userid == user.userid) {
                                    mySeat.user = null
                                    mView?.onSeatCleared(mySeat)
                                }

                                // The current user's own leave does not lower the online count.
                                if (MessageCenter.instance.userid != user.userid) {
                                    mView?.refreshOnlineCount(-1)
                                }
                            }

                        } else if (it.action == "channelLogout") {
                            mView?.onChannelLogout()

                        } else if (it.action == "startGame") {
                            var type = it.position
                            mView?.startGame(type, it)
                            sendTurnPlateScreen(it)

                        } else if (it.action == "startDirectorGame") {
                            // Director games and emojis use the fixed type 100 in place of the
                            // message position.
                            mView?.startGame(100, it)
                            sendTurnPlateScreen(it)

                        } else if (it.action == "sendEmoji") {
                            var type = it.position
                            mView?.showEmoji(type, it)
                            sendTurnPlateScreen(it)

                        } else if (it.action == "sendDirectorEmoji") {
                            mView?.showEmoji(100, it)
                            sendTurnPlateScreen(it)
                            
                        } else if (it.action == "userJoinChannel") {
                            sendTurnPlateScreen(it)
                            // The first join of the current user shows the room greeting and logs
                            // the join event instead of raising the count; later self joins raise
                            // it by one like any other user.
                            if (it.user?.userid == MessageCenter.instance.userid) {
                                if (needGreeting) {
                                    val greetingMsg = MessageBean(
                                        "userJoinChannelSuccess",
                                        user = it.user)
                                    // With no room info the greeting text is an empty string.
                                    greetingMsg.msg = MsgBean(msg = getRoomInfo()?.greeting ?: "")
                                    sendTurnPlateScreen(greetingMsg)

                                    val map = mutableMapOf<String, Any?>()
                                    map["roomID"] = getRoomInfo()?.id
                                    map["userID"] = "${MessageCenter.instance.userid}"
                                    map["from"] = mFrom
                                    UmengUtils.onEvent(mView?.getContext(), "videoRoomJoin", map.toMap())
                                    needGreeting = false
                                } else {
                                    mView?.refreshOnlineCount(1)
                                }
                            } else {
                                mView?.refreshOnlineCount(1)
                            }

                        } else if (it.action == "startPK"
                            || it.action == "stopPK"
                            || it.action == "syncPK"
                            || it.action == "channelSync") {
                            // All four PK and sync actions share this parsing; a message with no
                            // extra or empty data does nothing.
                            it.extra?.let { extra ->
                                // type 1 carries a PK list, type 4 carries room data
                                if (extra.type == 1 && extra.data.isNotEmpty()) {
                                    // A null parse result is skipped, so a malformed payload does
                                    // not reach the view.
                                    val pkList = GsonUtils.instance.jsonToBean<PKListBean>(extra.data, PKListBean::class.java)
                                    pkList?.let { list ->
                                        mView?.onPkList(list)
                                    }
                                }

                                if (extra.type == 4 && extra.data.isNotEmpty()) {
                                    val bean = GsonUtils.instance.jsonToBean<RoomBean>(extra.data, RoomBean::class.java)
                                    bean?.let { roomBean ->
                                        mView?.onRoomUpdate(roomBean)
                                    }
                                }
                            }

                        } else if (it.action == "clean") {
                            clean()

                        } else if (it.action == "userLevelUpgrade") {
                            sendTurnPlateScreen(it)

                        } else if (it.action == "joinFuns") {
                            sendTurnPlateScreen(it)

                        } else if (it.action == "editFuns") {
                            mView?.onEditFuns()

                        } else if (it.action == "sendBoon") {
                            sendTurnPlateScreen(it)
                            EventBus.getDefault().post(RefreshRoomRedPack())
                            
                        } else if (it.action == "boonEmptied") {
                            it.extra?.let { extra ->
                                GsonUtils.instance.jsonToBean<BoonBean>(extra.data, BoonBean::class.java)
                                    ?.let { boonBean ->
                                        mView?.onBoonEmptied(boonBean.owner_id, boonBean.redbag_id, boonBean.room_id)
                                    }
                            }

                        } else if (it.action == "getBoon") {
                            sendTurnPlateScreen(it)
                            
                        } else if (it.action == "concern") {
                            sendTurnPlateScreen(it)
                            
                        } else if (it.action == "breakEgg") {
                            // Like gifts, the user's own egg breaks and honey collects are not put
                            // on the screen twice.
                            if (it.user?.userid != MessageCenter.instance.userid) {
                                sendTurnPlateScreen(it)
                            }

                        } else if (it.action == "honeyCollect") {
                            if (it.user?.userid != MessageCenter.instance.userid) {
                                sendTurnPlateScreen(it)
                            }
                            
                        } else if (it.action == "roomKing") {
                            it.extra?.let { extra ->
                                val roomKingBean = GsonUtils.instance.jsonToBean<RoomKingBean>(extra.data, RoomKingBean::class.java)
                                roomKingBean?.let { bean ->
                                    mView?.showRoomKing(getRoomInfo()?.id ?: "", bean, false)
                                }
                            }

                        } else if (it.action == "startStreaming") {
                            startStreaming()
                            // The replay event is posted after streaming has started.
                            EventBus.getDefault().post(ReplayBean())
                        }
                    }, {
                        // After onError a subscription is finished, so without resubscribing no
                        // later message on this subject would be handled.
                        it.printStackTrace()
                        // resubscribe so later messages are still handled
                        subscribeMessage()
                    })
        }

        private fun subscribeVoice() {
            // LATEST keeps only the newest pending indication when the main thread falls behind,
            // since an old speaking state is of no use once a newer one has come.
            voiceSubject.toFlowable(BackpressureStrategy.LATEST)
                    .observeOn(AndroidSchedulers.mainThread())
                    .onBackpressureLatest()
                    .subscribe({
                        if (it.action == "speakerAudioIndicate") {
                            it.user?.let { user ->
                                if (user.userid == mySeat.user?.userid) {
                                    mView?.onSpeaking()

                                } else {
                                    seatList.forEachIndexed { index, seat ->
                                        if (seat.user?.userid == user.userid) {
                                            mView?.onSpeakerIndicate(index)
                                        }
                                    }
                                }
                            }
                        }
                    }, {
                        // Resubscribes for the same reason as the message stream, so indications
                        // keep arriving after an error.
                        it.printStackTrace()
                        subscribeVoice()
                    })
        }

        override fun onMessage(message: MessageBean) {
            // chat and danmaku from other users go straight to the screen
            if (message.action == "sendMessage") {
                if (message.user?.userid != MessageCenter.instance.userid) {
                    sendTurnPlateScreen(message)
                    return
                }
            }

            // Same rule as sendMessage: only danmaku from other users is sent to the screen
            // directly and returns here.
            if (message.action == "sendGlobalDanmaku") {
                if (message.user?.userid != MessageCenter.instance.userid) {
                    sendTurnPlateScreen(message)
                    return
                }
            }

            // Every other message, and the user's own chat and danmaku, is queued for the
            // main-thread handler.
            subject.onNext(message)
        }


        override fun onVoiceIndicate(message: MessageBean) {
            // Indications are only queued; the thread they arrive on never touches the view.
            voiceSubject.onNext(message)
        }

        // Exposes the subjects so messages can be pushed into the same handlers from outside the
        // callback.
        fun getSubject() = subject
        fun getVoiceSubject() = voiceSubject

    }


}
