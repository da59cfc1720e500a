/*
 * Accepts an HttpResponse of ActionResult and discards it unread, so nothing follows a response,
 * whatever it holds.
 */
package com.draretec.voice.voice.lib.ui.presenter

import com.draretec.voice.network.result.ActionResult
import com.draretec.voice.network.result.HttpResponse
import io.reactivex.functions.Consumer

/**
 * 空操作的响应消费者
 */
internal object NoOpResponseConsumer : Consumer<HttpResponse<ActionResult>> {
    override fun accept(response: HttpResponse<ActionResult>) {
        // 不执行任何操作
    }
}
