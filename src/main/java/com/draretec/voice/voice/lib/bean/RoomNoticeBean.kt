package com.draretec.voice.voice.lib.bean

import com.draretec.voice.message.center.lib.bean.MessageBean

/**
 * A notice over the room list: the message it shows and its kind (0 square, 1 hour top, 2 sendWin,
 * 3 sendBeeWin, 4 sendGift, 5 sendGlobalDanmaku, 6 sendTurnWin).
 */
data class RoomNoticeBean(val messageBean: MessageBean, val noticeType: Int)
