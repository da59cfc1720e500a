/*
 * Declares the socket calls for the websocket: sendMessage sends a string frame, and the two
 * receive streams give incoming text and connection events.
 */
package com.draretec.voice.client.message.lib.api.service

import com.tinder.scarlet.WebSocket
import com.tinder.scarlet.ws.Receive
import com.tinder.scarlet.ws.Send
import io.reactivex.Flowable

interface SySocketService {

    @Send
    fun sendMessage(msg: String)

    @Receive
    fun onReceiver(): Flowable<String>

    @Receive
    fun observeWebSocketEvent(): Flowable<WebSocket.Event>

}
