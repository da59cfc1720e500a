package com.draretec.voice.baselib.provider.route

/**
 * Handed to LoginService by the host app (SyClient.setCallback).
 */
interface LoginServiceCallback
