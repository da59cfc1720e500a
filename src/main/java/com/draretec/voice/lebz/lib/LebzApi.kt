package com.draretec.voice.lebz.lib

import com.draretec.voice.network.base.BaseApi

/** The game centre's requests on the app's API host (LebzApiService). */
object LebzApi : BaseApi<LebzApiService>(serviceClass = LebzApiService::class.java) {

    /** The signed-in user's ticket for the game centre. */
    fun getLebzTicket() = apiService.getLebzTicket()
}
