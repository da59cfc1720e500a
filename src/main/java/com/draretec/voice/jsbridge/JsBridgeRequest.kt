package com.draretec.voice.jsbridge

import com.draretec.voice.network.base.BaseApi

/** The requests of the H5 pages' JS API (JsBridgeApiService on the app's API host). */
object JsBridgeRequest : BaseApi<JsBridgeApiService>(serviceClass = JsBridgeApiService::class.java) {

    /** Claims the signed-in user's share of the event's coins (蜜豆). */
    fun getCoin() = apiService.getCoin()
}
