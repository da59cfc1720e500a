/*
 * VideoRoomContact is a plain class whose only members are the two interfaces, so it serves as
 * their namespace. The view has to supply only the room id and a context. Every other view member
 * has an empty default body, so the presenter can call any of them and each screen overrides only
 * what it displays. The presenter covers the user's actions in the room: seats, mics, moderation,
 * follows, PK, red packets and the love team. It also covers the screen's lifecycle through clean,
 * onPause and onResume.
 */
package com.draretec.video.lib.ui.contact

import android.content.Context
import android.os.Bundle
import com.draretec.video.lib.bean.LoveTeamBaseInfo
import com.draretec.video.lib.bean.LoveTeamGradeInfo
import com.draretec.voice.baselib.base.BaseView
import com.draretec.voice.baselib.bean.RoomBean
import com.draretec.voice.baselib.bean.SyUserBean
import com.draretec.voice.input.lib.DanmakuBean
import com.draretec.voice.message.center.lib.bean.EmojiBean
import com.draretec.voice.message.center.lib.bean.GameBean
import com.draretec.voice.message.center.lib.bean.MessageBean
import com.draretec.voice.message.center.lib.bean.PKListBean
import com.draretec.voice.message.center.lib.bean.RoomKingBean
import com.draretec.voice.voice.lib.bean.ErrorType
import com.draretec.voice.voice.lib.bean.FloatBean
import com.draretec.voice.voice.lib.bean.OnlineUserBean
import com.draretec.voice.voice.lib.bean.ReceivedRedPackBean
import com.draretec.voice.voice.lib.bean.RedPackBean
import com.draretec.voice.voice.lib.bean.RedPackListBean
import com.draretec.voice.voice.lib.bean.SeatBean
import com.draretec.voice.gift.lib.bean.TopUserBeanList

/**
 * The video room (VideoRoomPresenter and its screen): the presenter joins the room, keeps the
 * director seat (the anchor) and the speaker seats, and hands the room's messages, gifts, danmaku,
 * PK, red packets and the love team to the view. Members of the view the screen does not show do
 * nothing.
 */
class VideoRoomContact {

    interface View : BaseView {
        /**
         * With getViewContext, this is the only member every screen must implement. Both may
         * return null, so callers check.
         */
        fun getRoomId(): String?
        fun getViewContext(): Context?

        fun showError(type: ErrorType, msg: String) {}
        fun updateJoinState(joined: Boolean) {}
        fun onJoinChannelSuccess() {}
        fun onUserInfoReady() {}
        fun onUserRegained() {}
        fun onLeaveChannel(closeBySelf: Boolean) {}
        fun onRoleChanged() {}

        fun showRoomInfo(room: RoomBean) {}
        fun initSeats(channelType: String) {}
        /** The director seat (position 100): the anchor, or no one. */
        fun showDirector(seat: SeatBean) {}
        fun onSeatCleared(seat: SeatBean) {}
        fun updateSeatUser(roomId: String, user: SyUserBean, status: Int, downMic: Boolean) {}
        fun showUserStatus(roomId: String, user: SyUserBean, status: Int, role: Int, position: Int) {}
        fun onSpeaking() {}
        fun onSpeakerIndicate(index: Int) {}
        fun refreshOnlineCount(change: Int) {}
        /**
         * The two flags are the ones given to Presenter.getOnlineUser. ChatRoomModel.getOnlineUser
         * fetches page 1 whatever they are, so the view decides whether to update only the count
         * and whether to append.
         */
        fun showOnlineUser(data: OnlineUserBean, onlyRefreshNumber: Boolean, isRefreshMore: Boolean) {}

        fun showChatMessage(message: MessageBean) {}
        fun clearMessages() {}
        fun showDanmaku(message: MessageBean) {}
        fun showDanmakuList(list: List<DanmakuBean>) {}
        fun onRoomDanmaku(message: MessageBean) {}
        fun onGlobalDanmaku(message: MessageBean) {}
        /** A gift someone else sent in the room (its animation plays). */
        fun showGiftMessage(message: MessageBean) {}
        fun startGame(type: Int, message: MessageBean) {}
        fun showEmoji(type: Int, message: MessageBean) {}
        fun onJoinedChannel() {}
        fun onChannelLogout() {}
        fun onEditFuns() {}

        fun showRankTopThree(data: TopUserBeanList) {}
        fun showRoomBossKing(roomId: String, king: RoomKingBean, needSendSignal: Boolean) {}
        fun showPK(data: PKListBean) {}
        /**
         * Operation items arrive as a list of groups, each group being a list of FloatBean.
         */
        fun showRoomOperation(data: List<List<FloatBean>>) {}
        fun updateFollowState(followed: Boolean) {}

        fun showRedPackState(state: Int, list: List<RedPackBean>) {}
        fun showRedPackList(list: RedPackListBean) {}
        fun showReceivedRedPack(data: ReceivedRedPackBean) {}
        /**
         * A red packet is identified by its owner, its id and its room together.
         */
        fun onBoonEmptied(ownerId: String, redbagId: String, roomId: String) {}
        fun showRecharge() {}
        fun showLoginGift() {}
        fun showNewUserGift() {}

        fun showLoveTeamBaseInfo(info: LoveTeamBaseInfo) {}
        /**
         * Both parts are nullable, so the view must cope with a missing base or grade.
         */
        fun showLoveTeamInfo(base: LoveTeamBaseInfo?, grade: LoveTeamGradeInfo?) {}
    }

    interface Presenter {
        fun checkUserUpgrade()
        /**
         * The bundle may be null, as in SyVideoPlayContact.Presenter.joinChannel.
         */
        fun joinChannel(bundle: Bundle?)
        fun sendJoinChannel()
        fun sendJoinLoveTeamBaseInfo(syUserBean: SeatBean)
        fun getRoomInfo(): RoomBean?
        fun getRole(): Int
        fun getRoleList(refresh: Boolean)
        fun leaveChannel(closeBySelf: Boolean)
        fun closeChannel()
        fun openChannel()
        fun sendDanmaku(userid: Int, danmaku: DanmakuBean, word: String)
        fun sendMessage(msg: String)
        fun sendGame(gameBean: GameBean)
        fun sendEmoji(emojiBean: EmojiBean)
        /**
         * upDirector names the user, while downDirector takes none, since there is a single
         * director seat (position 100).
         */
        fun upDirector(user: SyUserBean)
        fun downDirector()
        /**
         * Director mic calls take a position as well as the user, like the seat calls below.
         */
        fun openDirectorMic(user: SyUserBean, position: Int)
        fun closeDirectorMic(user: SyUserBean, position: Int)
        fun cancelRequestMicSelf()
        fun closeMic(user: SyUserBean, position: Int)
        fun micMuteOrNot()
        fun userSilence(user: SyUserBean)
        fun userSilenceCancel(user: SyUserBean)
        fun userGoout(user: SyUserBean)
        fun userGooutCancel(user: SyUserBean)
        fun userStatus(user: SyUserBean, position: Int)
        fun userFollow(user: SyUserBean)
        fun userFollowCancel(user: SyUserBean)
        /**
         * isOnSeat, getRole, getRoomInfo and getShareUrl return their answers directly. Most other
         * calls return Unit and report back through the view.
         */
        fun isOnSeat(): Boolean
        fun getRoomOperation()
        fun syncPK(sync: Boolean)
        fun startPK()
        /**
         * stopPK is given the PK's sid rather than the room, matching ChatRoomModel.stopPK.
         */
        fun stopPK(sid: Int)
        fun requestMic()
        fun regainUser()
        fun getOnlineUser(onlyRefreshNumber: Boolean, isRefreshMore: Boolean)
        fun getShareUrl(roomId: String): String
        fun getGroupRedPacket(roomId: String)
        /**
         * Fetching a red packet's record needs both the room and the red packet's id.
         */
        fun getRedPackRecord(roomID: String, redPackID: String)
        /**
         * Both love team calls take Int ids, while VideoApiService's love team endpoints take
         * Strings.
         */
        fun getLoveTeamInfo(userid: Int, anchorID: Int)
        fun getLoveTeamBaseInfo(userid: Int, anchorID: Int)
        fun checkLoginGift()
        fun downRequestMic(user: SyUserBean)
        fun downMic(user: SyUserBean, position: Int)
        fun upMic(user: SyUserBean, position: Int)
        fun openMic(user: SyUserBean, position: Int)
        fun clean()
        fun onPause()
        fun onResume()
    }
}
