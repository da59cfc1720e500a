/*
 * Singleton HTTP client for the AppConfig.WSHTTP endpoint, built on the network package's BaseApi
 * rather than the WebSocket one. Each token request is wrapped by BaseHttpLoader.observeSync into
 * an Observable of HttpResponse.
 */
package com.draretec.voice.client.message.lib.api.impl

import com.le.a.config.AppConfig
import com.draretec.voice.client.message.lib.api.bean.TokenBean
import com.draretec.voice.client.message.lib.api.service.WsTokenApiService
import com.draretec.voice.network.base.BaseApi
import com.draretec.voice.network.base.BaseHttpLoader
import com.draretec.voice.network.result.HttpResponse
import io.reactivex.Observable

object WsTokenServiceImpl : BaseApi<WsTokenApiService>(AppConfig.WSHTTP, WsTokenApiService::class.java) {

    /**
     * utype defaults to 0 here and to 1 for visitors, and callers may override it.
     */
    fun getUserToken(devid: String, utype: Int = 0): Observable<HttpResponse<TokenBean>> {
        return BaseHttpLoader.observeSync(apiService.getUserToken(devid, utype))
    }

    fun getVisitorToken(devid: String, utype: Int = 1): Observable<HttpResponse<TokenBean>> {
        return BaseHttpLoader.observeSync(apiService.getVisitorToken(devid, utype))
    }
}
