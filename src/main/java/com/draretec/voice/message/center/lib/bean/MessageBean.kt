package com.draretec.voice.message.center.lib.bean

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.draretec.voice.baselib.bean.SyUserBean

/**
 * A room message: action is one of MessageID's actions, user its sender, msg its text, channel the
 * room it belongs to, receiver the user it is aimed at (a gift, a seat move) and gift the gift sent.
 * It travels as JSON in the msg of a websocket envelope.
 */
data class MessageBean(
    var action: String = "",
    var user: SyUserBean? = null,
    var msg: MsgBean? = null,
    var channel: String? = null,
    var receiver: SyUserBean? = null,
    var gift: GiftBean? = null,
    var extra: ExtraBean? = null,
    var game: GameBean? = null,
    var gameName: String? = null,
    var roomId: String? = null,
    var gameTypeName: String? = null,
    /** the seat a seat's game or emoticon comes from (100 the director's) */
    var position: Int = 0
) : MultiItemEntity {

    /** The message list's row type (ChatRoomMessageAdapter) for the action. */
    override fun getItemType(): Int = when (action) {
        "sendMessage" -> 1
        "sendGift" -> 2
        "upDirector", "downDirector", "upMic", "downMic", "userJoinChannel", "userGetOut", "userSilence" -> 3
        "chatRoomSystemMessage", "clean_message" -> 4
        "userJoinChannelSuccess" -> 5
        "sendEmoji" -> 6
        "sendDirectorEmoji" -> 7
        "userLevelUpgrade" -> 8
        "concern" -> 9
        "breakEgg", "honeyCollect", "sendTurnWin" -> 10
        "sendBoon" -> 11
        "getBoon" -> 12
        "joinFuns" -> 13
        "stopPK" -> 15
        "stopTimePK" -> 16
        else -> 0
    }
}

/** The text of a message; type tells kinds of text apart (0 plain). */
data class MsgBean(var msg: String? = "", var type: Int = 0)
