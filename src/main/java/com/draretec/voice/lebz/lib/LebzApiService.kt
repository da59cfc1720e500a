/*
 * Declares one Retrofit GET endpoint that emits the ticket bean, wrapped in HttpResponse, as an
 * Observable.
 */
package com.draretec.voice.lebz.lib

import com.draretec.voice.network.result.HttpResponse
import io.reactivex.Observable
import retrofit2.http.GET

/**
 *
 * 描述：网络请求
 *
 */

interface LebzApiService {

    @GET("/ucenter/lebz/ticket")
    fun getLebzTicket(): Observable<HttpResponse<SyTicietBean>>
}
