/*
 * On an RxJava success value, passes the stored id and user to MessageCenter.sendRemoveFollow.
 */
package com.draretec.video.lib.ui.presenter

import com.draretec.voice.baselib.bean.SyUserBean
import com.draretec.voice.message.center.lib.MessageCenter
import com.draretec.voice.network.result.ActionResult
import com.draretec.voice.network.result.HttpResponse
import io.reactivex.functions.Consumer

class RemoveFollowSuccess<T>(private val id: String, private val user: SyUserBean) : Consumer<T> {

    /**
     * The cast checks only the raw HttpResponse type, since generic arguments are erased at
     * runtime.
     */
    override fun accept(t: T) = onResponse(t as HttpResponse<ActionResult>)

    fun onResponse(response: HttpResponse<ActionResult>) {
        MessageCenter.sendRemoveFollow(id, user)
    }
}
