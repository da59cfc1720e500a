/*
 * Holds the action codes as string constants: 3000 is login, the 1xxx codes send messages to
 * users, channels or everyone, and the 2xxx codes join or leave channels.
 */
package com.draretec.voice.client.message.lib.event

object EventActions {

    const val ACTION_LOGIN = "3000"

    // 消息Action
    /**
     * 发送消息给用户
     */
    const val ACTION_SEND_MSG_TO_USER = "1001"
    /**
     * 发送消息给群组(房间)
     */
    const val ACTION_SEND_MSG_TO_CHANNEL = "1002"
    /**
     * 发送消息给全服大喇叭
     */
    const val ACTION_SEND_MSG_TO_GLOBAL_CHANNEL = "1003"
    /**
     * 发送文案消息给全服用户
     */
    const val ACTION_SEND_MSG_TO_GLOBAL_USER = "1004"

    // 订阅Action
    const val ACTION_CHANNEL_JOIN = "2001"
    const val ACTION_CHANNEL_LEAVE = "2002"


}
