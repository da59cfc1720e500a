/*
 * Holds shared constants for the chat code: activity request codes, message attribute keys, chat
 * type codes, intent extra keys, notification text and ids, and integer message type codes.
 */
package com.draretec.voice.im.utils

object IMConstant {
    /**
     * Request codes 0 to 6 are all distinct, so a result handler can tell each one apart.
     */
    const val REQUEST_CODE_ALBUM = 0
    const val REQUEST_CODE_BACK_TO_ALBUM = 1
    const val REQUEST_CODE_BACK_TO_CAMERA = 2
    const val REQUEST_CODE_BACK_TO_SEND_RED_PACKET = 3
    const val REQUEST_CODE_CAMERA = 4
    const val REQUEST_CODE_PREVIEW = 5
    const val REQUEST_CODE_SEND = 6

    const val MESSAGE_ATTR_IS_VOICE_CALL = "is_voice_call"
    const val MESSAGE_ATTR_IS_VIDEO_CALL = "is_video_call"
    const val MESSAGE_TYPE_RECALL = "message_recall"
    const val MESSAGE_ATTR_IS_BIG_EXPRESSION = "em_is_big_expression"
    const val MESSAGE_ATTR_EXPRESSION_ID = "em_expression_id"
    /**
     * Together with the -1 to 5 types below, the message type codes run from -1 to 7 with no
     * duplicates.
     */
    const val MESSAGE_TYPE_SEND_RED_PACKET = 6
    const val MESSAGE_TYPE_SEND_TXT = 7

    //@的消息
    const val MESSAGE_ATTR_AT_MSG = "em_at_list"

    /**
     * The three chat type codes are 1, 2 and 3.
     */
    const val CHATTYPE_CHATROOM = 1
    const val CHATTYPE_GROUP = 2
    const val CHATTYPE_SINGLE = 3

    const val EXTRA_CHAT_TYPE = "chatType"
    const val EXTRA_EM_ID = "emId"
    const val EXTRA_SY_USER_BEAN = "syUserBean"
    const val EXTRA_SY_USER_INFO_JSON = "syUserInfo"
    const val EXTRA_SY_RED_Packet = "redPacket"

    const val EXTRA_IM_NOTIFICATION_ID = "notificationId"

    /**
     * Both templates take two %s arguments in order: contact count, then message count, e.g. 2 and
     * 5 give "2 contacts sent 5 messages".
     */
    const val NOTIFER_MSG_ENG = "%s contacts sent %s messages"
    const val NOTIFER_MSG_CH = "%s个联系人发来%s条消息"

    const val NOTIFER_NOTIFY_ID = 342
    const val NOTIFER_CHANNEL_ID = "draretec_notification"

    //自己封装的消息类型
    const val MESSAGE_TYPE_ERROR = -1 //error
    const val MESSAGE_TYPE_SEND_VOICE = 0 // 发送语音
    const val MESSAGE_TYPE_RECV_IMAGE = 1 //接收图片
    const val MESSAGE_TYPE_RECV_RED_PACKET = 2 //接收红包
    const val MESSAGE_TYPE_RECV_TXT = 3 // 接收文本
    const val MESSAGE_TYPE_RECV_VOICE = 4 // 接收语音
    const val MESSAGE_TYPE_SEND_IMAGE = 5 //发送图片
}
