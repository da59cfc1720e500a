package com.draretec.voice.find.api.service

import com.draretec.voice.find.bean.FindFriendListBean
import com.draretec.voice.network.result.HttpResponse
import io.reactivex.Observable
import retrofit2.http.GET

/**
 * desc   : 发现页更多网络请求接口
 */
interface FindFriendService {
    /**
     * 音正
     */
    @GET("/app/soundtone/match")
    fun getFindFriendMatch(): Observable<HttpResponse<FindFriendListBean>>
}
