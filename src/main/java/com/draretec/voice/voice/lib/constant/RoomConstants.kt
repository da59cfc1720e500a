/*
 * Holds the string keys and integer codes that room, ranking and login code share for passing
 * values between screens, such as room id, role, password, edit type and ranking period.
 */
package com.draretec.voice.voice.lib.constant

/**
 * The room keys and ROOM_INFO codes are plain val properties, unlike the const val entries below,
 * so they are not compile-time constants. The ROOM_INFO codes jump from 0x07 to 0x0A.
 */
object RoomConstants {

//    房间ID
    val ROOM_KEY_ROOM_ID = "room_id"
//    房间type
    val ROOM_KEY_ROOM_TYPE = "room_type"
//    房间身份
    val ROOM_KEY_ROOM_ROLE = "room_role"
//    房间密码
    val ROOM_KEY_ROOM_PASSWORD = "room_password"
//    进入房间来源
    val ROOM_KEY_ROOM_FROM = "room_from"
//    房间背景
    val ROOM_KEY_ROOM_BG = "room_bg"
//    房间背景图
    val ROOM_KEY_ROOM_BG_URL = "room_bg_url"
//    管理员列表
    val ROOM_INFO_ADMIN = 0x01
//    黑名单
    val ROOM_INFO_BAN = 0x02
//    封面编辑
    val ROOM_INFO_COVER = 0x03
//    房间密码编辑
    val ROOM_INFO_EDIT_CODE = 0x04
//    管理员密码编辑
    val ROOM_INFO_MANAGE_CODE = 0x05
//    房间名称
    val ROOM_INFO_NAME = 0x06
//    房间公告
    val ROOM_INFO_NOTICE = 0x07
//    房间信息意图bean
    val ROOM_KEY_INTENT_BEAN = "roomIntentBean"
//    编辑类型
    val ROOM_KEY_EDIT_TYPE = "roomEditType"
//    编辑内容
    val ROOM_KEY_EDIT_VALUE = "roomEditValue"
//    管理类型
    val ROOM_KEY_MANAGE_TYPE = "roomManageType"
//    语音token
    val ROOM_KEY_VOICE_TOKEN = "xlToken"
//    房间密码设置
    val ROOM_INFO_PASSWORD = 0x0A
//    房间禁言设置
    val ROOM_INFO_PROHIBIT = 0x0B
//    房间背景编辑
    val ROOM_INFO_ROOM_BG = 0x0C
//    房间欢迎语编辑
    val ROOM_INFO_WELCOME = 0x0D

    //排行榜类型
    const val RANK_LIST_TYPE = "rank_list_type"
    /**
     * String period values; unlike the integer indexes in RANK_TITEL, they cannot be mapped to
     * titles directly.
     */
    const val RANK_DAILY = "daily"
    const val RANK_WEEKLY = "weekly"
    const val RANK_TOTAL = "total"

    /**
     * Indexes 0, 1 and 2 map to the daily, weekly and total titles. Any other index gives null
     * from get.
     */
    val RANK_TITEL = mapOf(0 to "日榜",1 to "周榜",2 to "总榜")

    //从哪里进入排行榜
    const val RANK_FROM = "go_rank_from"
    /**
     * These values equal ROOM_INFO_ADMIN and ROOM_INFO_BAN, so read them only under RANK_FROM.
     */
    const val GO_RANK_FROM_PERSON = 0x01
    const val GO_RANK_FROM_ROOM = 0x02

    //粉丝嘉宾类型
    const val FANS_ANCHOR_TYPE = "fans_anchor_type"

    const val ACTION_KEY_NEED_PASSWORD = "needPassword"

    const val ACTION_KEY_DATA = "data"

    const val ACTION_KEY_NAME = "username"

    const val ACTION_KEY_OLDLOGIN = "oldLogin"

    //房间首次充值的cid
    const val ROOM_FIRST_RECHARGE_CID = "first_recharge_cid"
}
