/*
 * Reacts to an RxJava success value by passing the stored id to MessageCenter.notifyRoomUpdate.
 */
package com.draretec.video.lib.ui.presenter

import com.draretec.voice.message.center.lib.MessageCenter
import com.draretec.voice.network.result.ActionResult
import com.draretec.voice.network.result.HttpResponse
import io.reactivex.functions.Consumer

class ActionSuccessWithId<T>(private val id: String) : Consumer<T> {

    /**
     * The cast checks only the raw HttpResponse type, since generic arguments are erased at
     * runtime.
     */
    override fun accept(t: T) = onResponse(t as HttpResponse<ActionResult>)

    fun onResponse(response: HttpResponse<ActionResult>) {
        MessageCenter.notifyRoomUpdate(id)
    }
}
