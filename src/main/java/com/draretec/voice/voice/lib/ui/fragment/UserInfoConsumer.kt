/*
 * Takes a user lookup response; when it carries user data, it sets that user on the given message
 * and has the fragment show the message.
 */
package com.draretec.voice.voice.lib.ui.fragment

import com.draretec.voice.baselib.bean.SyUserBean
import com.draretec.voice.message.center.lib.bean.MessageBean
import com.draretec.voice.network.result.HttpResponse
import io.reactivex.functions.Consumer

class UserInfoConsumer<T>(private val bean: MessageBean, val fragment: ChatRoomSingleFragment) : Consumer<HttpResponse<SyUserBean>> {

    override fun accept(t: HttpResponse<SyUserBean>?) {
        applyUser(t)
    }

    fun applyUser(t: HttpResponse<SyUserBean>?) {
        // A null response or null data is skipped, so the message is not shown at all.
        t?.data?.let {
            bean.user = it
            fragment.showMessageWithUser(bean)
        }
    }
}
