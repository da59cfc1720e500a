/*
 * On an RxJava success value, passes the stored id and user to MessageCenter.sendDownDirector.
 */
package com.draretec.video.lib.ui.presenter

import com.draretec.voice.baselib.bean.SyUserBean
import com.draretec.voice.message.center.lib.MessageCenter
import com.draretec.voice.network.result.ActionResult
import com.draretec.voice.network.result.HttpResponse
import io.reactivex.functions.Consumer

/**
 * The user and id are fixed at construction and read when the response arrives.
 */
class DownDirectorSuccess<T>(private val user: SyUserBean, private val presenter: VideoRoomPresenter, private val id: String) : Consumer<T> {

    override fun accept(t: T) = onResponse(t as HttpResponse<ActionResult>)

    fun onResponse(response: HttpResponse<ActionResult>) {
        MessageCenter.sendDownDirector(id, user)
    }

}
