package com.draretec.voice.client.message.lib.api.bean

/**
 * The websocket token the WsToken endpoints hand out; the socket handshake sends it.
 */
data class TokenBean(val token: String = "")
