/*
 * Holds a Umeng push handler whose handleCustomAction accepts a UMessage and does nothing with it.
 */
package com.draretec.voice.push

import com.umeng.message.entity.UMessage

/**
 * Umeng Push 消息接收
 */
object UMPushHandler {

    fun handleCustomAction(msg: UMessage) {
    }

}
