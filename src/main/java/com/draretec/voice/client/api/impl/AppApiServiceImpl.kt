/*
 * A singleton that builds the AppService client through BaseApi with AppConfig.api and exposes its
 * startup request.
 */
package com.draretec.voice.client.api.impl

import com.le.a.config.AppConfig
import com.draretec.voice.client.api.service.AppService
import com.draretec.voice.client.bean.LaunchViewBean
import com.draretec.voice.network.base.BaseApi
import com.draretec.voice.network.result.HttpResponse

import io.reactivex.Observable

object AppApiServiceImpl: BaseApi<AppService>(AppConfig.api, AppService::class.java){

    /**
     * Forwards the call with the default platform query value.
     */
    fun getLaunchView(): Observable<HttpResponse<LaunchViewBean>> {
        return apiService.getLaunchView()
    }

}
