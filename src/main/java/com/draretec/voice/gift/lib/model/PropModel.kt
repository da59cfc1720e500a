/*
 * Each call is a new request through the shared PropService client, passed through
 * BaseHttpLoader.observeThread with false.
 */
package com.draretec.voice.gift.lib.model

import com.draretec.voice.gift.lib.bean.PropResultBean
import com.draretec.voice.gift.lib.service.PropService
import com.draretec.voice.network.base.BaseApi
import com.draretec.voice.network.base.BaseHttpLoader
import com.draretec.voice.network.result.HttpResponse
import io.reactivex.Observable

/**
 * The prop lists the prop loaders fetch: avatar frames (category 1) and vehicles (category 2).
 */
object PropModel : BaseApi<PropService>(serviceClass = PropService::class.java) {

    /**
     * Despite its name, fetches the avatar frame list.
     */
    fun getLoadPropApi(): Observable<HttpResponse<PropResultBean>> =
            BaseHttpLoader.observeThread(apiService.getAvatarList(), false)

    fun getVehicleList(): Observable<HttpResponse<PropResultBean>> =
            BaseHttpLoader.observeThread(apiService.getVehicleList(), false)
}
