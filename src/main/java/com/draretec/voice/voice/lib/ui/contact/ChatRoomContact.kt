/*
 * Wraps only the View side of the room screen's contract; the presenter calls these methods to
 * push room state. The last four View methods have empty default bodies, so an implementation
 * overrides only the ones it shows.
 */
package com.draretec.voice.voice.lib.ui.contact

import android.app.Activity
import com.draretec.voice.baselib.base.BaseView
import com.draretec.voice.baselib.bean.RoomBean
import com.draretec.voice.baselib.bean.SyUserBean
import com.draretec.voice.message.center.lib.bean.MessageBean
import com.draretec.voice.voice.lib.bean.SeatBean
import com.draretec.voice.voice.lib.bean.RedPackBean

/**
 * The room screen (ChatRoomSingleFragment) and its ChatRoomPresenter: the presenter joins the room
 * and answers the screen's actions through the room's server calls; the room's state and messages
 * reach the view.
 */
class ChatRoomContact {

    interface View : BaseView {
        /**
         * Nullable because the screen may no longer be attached to an activity when the presenter
         * asks.
         */
        fun getRoomActivity(): Activity?

        /** The room joined (or its info changed). */
        fun showRoom(room: RoomBean, role: Int)

        /** The join was refused (a wrong password, a closed room): the screen closes. */
        fun onJoinFailed(message: String?)

        /**
         * Receives the whole seat list each time.
         */
        fun showSeats(seats: List<SeatBean>)

        /** The mic queue (shown to the host and admins). */
        fun showRequests(users: List<SyUserBean>)

        /** The room's messages changed (a new one arrived). */
        fun showMessages(messages: List<MessageBean>)

        /**
         * total is the room's full online count, which can exceed users.size; isLoadMore tells an
         * appended page from a fresh list.
         */
        fun showOnlineUsers(users: List<SyUserBean>, total: Long, isLoadMore: Boolean)

        /** My mic opened or closed. */
        fun showMicState(enabled: Boolean)

        /** The host closed the room, or the user was removed from it. */
        fun onRoomClosed()

        /**
         * A danmaku for this room only, unlike showGlobalDanmaku below.
         */
        fun showRoomDanmaku(message: MessageBean)

        fun showGlobalDanmaku(message: MessageBean)

        /** The danmaku kinds of the input bar. */
        fun showDanmakuList(list: List<com.draretec.voice.input.lib.DanmakuBean>) {}

        /** A gift was sent in the room (its animation plays). */
        fun showGiftAnimation(message: MessageBean) {}

        /** The room's boss seat holder (the room king). */
        fun showRoomKing(king: com.draretec.voice.message.center.lib.bean.RoomKingBean) {}

        /** The room's red packets that still hold shares (the grab panel). */
        fun showRedPacks(list: List<RedPackBean>) {}
    }
}
