/*
 * Defines the string action identifiers used for messages, grouped by feature under Chinese
 * comments. Each entry is a compile-time `const val` String, so its value is inlined where it is
 * used and can serve as a `when` branch label. Changing a value only reaches callers once they are
 * rebuilt. Several global-message and public-screen entries hold the same string, so a comparison
 * by value cannot tell those pairs apart.
 */
package com.draretec.voice.message.center.lib.utils

/**
 * Holds no state; callers read the constants as `MessageID.NAME`.
 */
object MessageID {
    //admin加减
    const val ACTION_ADMIN_ADD = "adminAdd"
    const val ACTION_ADMIN_DELETE = "adminDelete"

    //游戏
    const val ACTION_GAME_START = "startGame" //开始游戏
    const val ACTION_GAME_DIRECTOR_START = "startDirectorGame" //导演开始游戏
    const val ACTION_EMOJI = "sendEmoji"
    const val ACTION_EMOJI_DIRECTOR = "sendDirectorEmoji" //导演发送表情

    //pk
    const val ACTION_START_PK = "startPK" //开始PK
    const val ACTION_STOP_PK = "stopPK"  //结束PK
    const val ACTION_SYNC_PK = "syncPK"  //同步PK信息
    const val ACTION_STOP_TIME_PK = "stopTimePK"  //限时PK结束
    const val ACTION_BOSS_SEAT = "roomKing"
    const val ACTION_CHANNEL_SYNC = "channelSync"

    //公聊区清屏
    const val ACTION_CLEAN = "clean"
    //等级升级
    const val ACTION_USER_UPGRADE = "userLevelUpgrade"

    //红包
    const val ACTION_SEND_RED_PACK = "sendBoon" //发红包
    const val ACTION_GET_RED_PACK = "getBoon" //领取红包

    //视频推流
    const val ACTION_VIDEO_START_STREAMING = "startStreaming"
    const val ACTION_VIDEO_STOP_STREAMING = "stopStreaming"
    /**
     * Uses the same "boon" wording as sendBoon and getBoon, although it sits in the streaming
     * group.
     */
    const val ACTION_RED_PACK_EMPTIED = "boonEmptied"

    //粉丝团
    const val ACTION_JOIN_LOVE_TEAM = "joinFuns"
    const val ACTION_EDIT_LOVE_TEAM = "editFuns"

    const val ACTION_USER_JOIN_CHANNEL_SUCCESS = "userJoinChannelSuccess"
    const val ACTION_CHAT_ROOM_SYSTEM_MSG = "chatRoomSystemMessage"
    const val ACTION_SPEAK_AUDIO_INDICATE = "speakerAudioIndicate"
    const val ACTION_MUSIC_MIX_FINISH = "musicMixFinish"
    const val ACTION_CHANNEL_LOGOUT = "channelLogout"
    const val ACTION_USER_JOIN_CHANNEL = "userJoinChannel"
    /**
     * This value and the next use underscores, unlike the camelCase values around them. Matching
     * is on the exact string, so "clean" (ACTION_CLEAN) and "clean_message" are separate actions.
     */
    const val ACTION_CLEAN_MESSAGE = "clean_message"
    const val ACTION_MESSAGE_BLANK = "message_blank"

    //全局消息
    const val ACTION_GLOBAL_HOUR_TOP = "hourTop"
    const val ACTION_GLOBAL_SEND_WIN = "sendWin"
    const val ACTION_GLOBAL_SEND_BEE_WIN = "sendBeeWin"
    const val ACTION_GLOBAL_SEND_MESSAGE = "sendMessage"
    const val ACTION_GLOBAL_SEND_GIFT = "sendGift"
    const val ACTION_SEND_GLOBAL_DANMAKU = "sendGlobalDanmaku"
    const val ACTION_GLOBAL_TURN_WIN = "sendTurnWin"
    const val ACTION_GLOBAL_SYSMSG = "sendSysMsg"

    //房间相关
    const val ACTION_USER_LEAVE_CHANNEL = "userLeaveChannel"
    const val ACTION_USER_CONCERN = "concern"

    //公屏消息
    const val ACTION_SEND_MESSAGE = "sendMessage" //文本消息
    const val ACTION_SEND_GIFT = "sendGift" //礼物消息

    //中奖消息
    const val ACTION_SEND_WINNING_MESSAGE = "sendWin"
    const val ACTION_SEND_BREAK_EGG = "breakEgg" //砸蛋大奖
    const val ACTION_SEND_BEE_WIN = "sendBeeWin"

    //采蜜
    const val ACTION_SEND_HONEY_COLLECT = "honeyCollect"

    /**
     * Same string as ACTION_GLOBAL_TURN_WIN.
     */
    const val ACTION_SEND_TURN_WIN = "sendTurnWin"

    //导演
    const val ACTION_UP_DIRECTOR = "upDirector" //上导演
    const val ACTION_DOWN_DIRECTOR = "downDirector" //下导演
    const val ACTION_OPEN_DIRECTOR_MIC = "openDirectorMic" //导演开麦
    const val ACTION_CLOSE_DIRECTOR_MIC = "closeDirectorMic" //导演闭麦

    //普通麦位
    const val ACTION_REQ_MIC = "requestMic" //用户申请上麦
    const val ACTION_DOWN_REQ = "downRequest" //用户取消申请上麦
    const val ACTION_UP_MIC = "upMic" //用户上麦
    const val ACTION_DOWN_MIC = "downMic" //用户下麦
    const val ACTION_OPEN_MIC = "openMic" //用户开麦
    const val ACTION_CLOSE_MIC = "closeMic" //用户闭麦
    const val ACTION_USER_SILENCE = "userSilence" //用户禁言
    const val ACTION_USER_SILENCE_CANCEL = "userSilenceCancel" //取消用户禁言
    /**
     * The value is "userGetOut", which differs from the constant's name, so matches must use that
     * value.
     */
    const val ACTION_USER_GOOUT = "userGetOut" //踢出用户

    //房间属性
    const val ACTION_CHANNEL_CLOSE = "channelClosed" //房间关闭
    const val ACTION_CHANNEL_OPEN = "channelOpen" //房间开启
    const val ACTION_CHANNEL_UPDATE = "channelUpdate" //更新房间属性
}
