/*
 * Retrofit declarations for the two socket-token requests. The caller supplies both the device id
 * and utype as query parameters, and each call returns an Observable of HttpResponse<TokenBean>
 * carrying the token.
 */
package com.draretec.voice.client.message.lib.api.service

import com.draretec.voice.client.message.lib.api.bean.TokenBean
import com.draretec.voice.network.result.HttpResponse
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * The websocket token endpoints on AppConfig.WSHTTP: utype 0 for a signed-in user (the access
 * token goes along as a common parameter), 1 for a visitor.
 */
interface WsTokenApiService {

    @GET("token/user")
    fun getUserToken(@Query("devid") devid: String, @Query("utype") utype: Int): Observable<HttpResponse<TokenBean>>

    @GET("token/visitor")
    fun getVisitorToken(@Query("devid") devid: String, @Query("utype") utype: Int): Observable<HttpResponse<TokenBean>>
}
