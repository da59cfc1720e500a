/*
 * Adds the current token from ClientMessageManager as a common parameter and the app's user agent
 * as a header to requests that this interceptor prepares.
 */
package com.draretec.voice.client.message.lib.interceptor

import com.le.a.config.AppConfig
import com.draretec.voice.network.interceptor.RequestInterceptor
import com.draretec.voice.client.message.lib.ClientMessageManager

class CommonRequestInterceptor : RequestInterceptor() {

    override fun prepareCommonParams() {
        params["token"] = ClientMessageManager.getToken()
    }

    override fun prepareHeaders() {
        headers["User-Agent"] = AppConfig.getUa()
    }

}
