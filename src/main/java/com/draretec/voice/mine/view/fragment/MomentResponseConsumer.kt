/*
 * Acts as an RxJava success callback that casts each item to HttpResponse and then writes an empty
 * debug log under "momentMsg"; any other item type throws ClassCastException.
 */
package com.draretec.voice.mine.view.fragment

import com.draretec.voice.baselib.util.LogUtils2
import com.draretec.voice.network.result.HttpResponse
import io.reactivex.functions.Consumer

internal object MomentResponseConsumer : Consumer<Any> {
    override fun accept(t: Any) {
        onMomentResponse(t as HttpResponse<*>)
    }

    fun onMomentResponse(response: HttpResponse<*>) {
        LogUtils2.debug("momentMsg", "")
    }
}
