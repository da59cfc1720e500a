/*
 * Lets other modules send a one-off text to a user's IM name through the router. The message
 * carries the sender's profile, as chat messages do.
 */
package com.draretec.voice.im.provider

import android.content.Context
import com.alibaba.android.arouter.facade.annotation.Route
import com.draretec.voice.baselib.provider.SPManager
import com.draretec.voice.baselib.provider.route.IMSendMessageServcie
import com.draretec.voice.baselib.util.GsonUtils
import com.draretec.voice.im.utils.IMConstant
import com.draretec.voice.im.utils.MessageContentFormatter
import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMMessage

/**
 * ARouter provider at /im/SendMessageStatic: sends a text to a user's IM name from outside the chat
 * (e.g. a prop given to a friend), with the sender's profile as the chat screen sends it.
 */
@Route(path = "/im/SendMessageStatic")
class IMSendMessageStatic : IMSendMessageServcie {

    override fun init(context: Context?) {}

    override fun sendMessage(message: String, syEmUserName: String) {
        // An empty IM name returns quietly and sends nothing.
        if (syEmUserName.isEmpty()) return
        MessageContentFormatter.checkLogin()
        val msg = EMMessage.createTxtSendMessage(message, syEmUserName)
        // When no user is signed in, the message goes out without the profile.
        SPManager.getCurrentUserInfo()?.let { msg.setAttribute(IMConstant.EXTRA_SY_USER_INFO_JSON, GsonUtils.toJson(it)) }
        // No status callback is set, so the result of this send is not reported anywhere.
        EMClient.getInstance().chatManager().sendMessage(msg)
    }
}
