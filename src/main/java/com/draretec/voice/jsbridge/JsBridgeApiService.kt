/*
 * Declares one Retrofit GET endpoint that emits the coin action result, wrapped in HttpResponse,
 * as an RxJava Observable.
 */
package com.draretec.voice.jsbridge

import com.draretec.voice.network.result.ActionResult
import com.draretec.voice.network.result.HttpResponse
import io.reactivex.Observable
import retrofit2.http.GET

interface JsBridgeApiService {

    @GET("/sales/spcevent/getcoin")
    fun getCoin(): Observable<HttpResponse<ActionResult>>
}
