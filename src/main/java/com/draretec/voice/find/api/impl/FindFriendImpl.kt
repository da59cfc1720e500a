/*
 * Exposes the discovery-page match request as a singleton that forwards to the apiService BaseApi
 * provides for FindFriendService.
 */
package com.draretec.voice.find.api.impl

import com.draretec.voice.find.api.service.FindFriendService
import com.draretec.voice.find.bean.FindFriendListBean
import com.draretec.voice.network.base.BaseApi
import com.draretec.voice.network.result.HttpResponse
import io.reactivex.Observable

/**
 * desc   : 发现页api实现
 */
object FindFriendImpl : BaseApi<FindFriendService>(serviceClass = FindFriendService::class.java) {
    /**
     * 搜索音正
     */
    fun getFindFriendMatch(): Observable<HttpResponse<FindFriendListBean>> {
        // The Observable is returned as the service gives it, so callers subscribe and handle
        // errors themselves.
        return apiService.getFindFriendMatch()
    }
}
