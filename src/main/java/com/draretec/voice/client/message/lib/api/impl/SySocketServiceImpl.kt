/*
 * Singleton socket client for the AppConfig.WS endpoint. It passes the event and incoming-message
 * Flowables straight through from the service. Outgoing text is logged and then handed to a helper
 * that sends it later on the main thread. Sending is fire-and-forget: callers get no result, and
 * failures are dropped.
 */
package com.draretec.voice.client.message.lib.api.impl

import com.le.a.config.AppConfig
import com.draretec.voice.baselib.util.LogUtils2
import com.draretec.voice.client.message.lib.api.BaseApi
import com.draretec.voice.client.message.lib.api.service.SySocketService
import com.tinder.scarlet.WebSocket
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

object SySocketServiceImpl : BaseApi<SySocketService>(AppConfig.WS, SySocketService::class.java) {

    fun observeWebSocketEvent(): Flowable<WebSocket.Event>  = apiService.observeWebSocketEvent()

    fun sendMessage(msg: String) {
        // Empty strings are neither logged nor sent, but sendModel has no such check.
        if (msg.isEmpty()) return
        LogUtils2.log("sendMessage: $msg")
        sendInIOThread { apiService.sendMessage(msg) }
    }

    fun sendModel(model: Any) {
        LogUtils2.log("sendModel: $model")
        // The model goes out as its toString() text, so the wire format depends on the model's
        // class.
        sendInIOThread { apiService.sendMessage(model.toString()) }
    }

    fun onMessageReceiver(): Flowable<String>  = apiService.onReceiver()

    // Runs the block on the main thread; errors are ignored.
    private fun sendInIOThread(block: () -> Unit) {
        // The empty item only triggers the one emission that runs block.
        Observable.just("")
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ block() }, { })
    }
}
