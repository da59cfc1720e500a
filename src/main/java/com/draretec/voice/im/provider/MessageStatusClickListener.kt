/*
 * Retries a chat row's message when its status mark is clicked: an outgoing message is sent again,
 * an incoming one is downloaded again.
 */
package com.draretec.voice.im.provider

import android.content.Context
import android.view.View
import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMMessage

/**
 * The status mark of a chat row: a failed sent message is sent again, a received file that did not
 * arrive is downloaded again.
 */
class MessageStatusClickListener(private val context: Context, private val message: EMMessage) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Outgoing messages that have not failed are left alone; incoming messages always pass,
        // whatever their status.
        if (message.status() != EMMessage.Status.FAIL && message.direct() == EMMessage.Direct.SEND) return
        if (message.direct() == EMMessage.Direct.SEND) {
            EMClient.getInstance().chatManager().sendMessage(message)
        } else {
            EMClient.getInstance().chatManager().downloadAttachment(message)
        }
    }
}
