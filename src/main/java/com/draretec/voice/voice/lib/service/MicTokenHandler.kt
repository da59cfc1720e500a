/*
 * Success consumer for a mic token request. For the action it was built with, it passes the new
 * mtToken to MessageCenter with code 2 for downMic or downDirector and code 1 for upMic.
 */
package com.draretec.voice.voice.lib.service

import com.draretec.voice.message.center.lib.MessageCenter
import com.draretec.voice.network.result.HttpResponse
import com.draretec.voice.voice.lib.bean.RoomTokenResult
import io.reactivex.functions.Consumer

/**
 * 请求Token成功处理
 */
class MicTokenHandler(private val action: String, private val type: Int) : Consumer<HttpResponse<RoomTokenResult>> {
    override fun accept(response: HttpResponse<RoomTokenResult>) {
        // A null data body leaves everything unchanged.
        val data = response.data ?: return
        when (action) {
            "downMic" -> {
                MessageCenter.updateMicToken(2, data.mtToken)
            }
            "downDirector" -> {
                MessageCenter.updateMicToken(2, data.mtToken)
            }
            "upMic" -> {
                MessageCenter.updateMicToken(1, data.mtToken)
                // For upMic, type 1 enables the mic and any other type disables it. Other actions
                // do not touch the mic.
                if (type == 1) {
                    MessageCenter.setMicEnabled(true)
                } else {
                    MessageCenter.setMicEnabled(false)
                }
            }
        }
    }
}
