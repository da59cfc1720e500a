/*
 * Keeps an in-memory history of messages for each channel in one process-wide map, capped at 50
 * messages per channel.
 */
package com.draretec.voice.voice.lib.utils

import com.draretec.voice.message.center.lib.bean.MessageBean
import java.util.ArrayList

object MessageHelper {
    private val mMessageList: MutableMap<String, ArrayList<MessageBean>> = mutableMapOf()


    fun saveMessage(channel: String, message: MessageBean) {
        try {
            val messages = mMessageList[channel]
            if (messages == null) {
                val list = ArrayList<MessageBean>(50)
                list.add(message)
                mMessageList[channel] = list
            } else {
                // At 50 entries the oldest message (index 0) is removed before the new one is
                // added, so the list never grows past 50.
                if (messages.size >= 50) {
                    messages.removeAt(0)
                }
                messages.add(message)
            }
        } catch (e: Exception) {
        }

    }

    /**
     * An unknown channel gets a new empty list. A known channel gets the stored list itself, so
     * later saves show up in it.
     */
    fun getMessages(channel: String): List<MessageBean> {
        return mMessageList[channel] ?: mutableListOf()
    }

    fun clearChannelMessage(channel: String) {
        mMessageList.remove(channel)
    }

    fun clear() {
        mMessageList.clear()
    }
}
