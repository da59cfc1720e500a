/*
 * A Retrofit interface that declares the startup request as a GET returning an RxJava Observable.
 */
package com.draretec.voice.client.api.service

import com.draretec.voice.client.bean.LaunchViewBean
import com.draretec.voice.network.result.HttpResponse

import io.reactivex.Observable

import retrofit2.http.GET
import retrofit2.http.Query

interface AppService {

    /**
     * Callers that omit platform send "01".
     */
    @GET("/app/startup")
    fun getLaunchView(@Query("platform")platform: String="01"): Observable<HttpResponse<LaunchViewBean>>

}
