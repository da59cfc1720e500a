/*
 * Retrofit declaration of a single parameterless GET that loads the room emoticon list as an
 * RxJava Observable.
 */
package com.draretec.voice.gift.lib.service

import com.draretec.voice.message.center.lib.bean.EmojiBean
import com.draretec.voice.network.result.HttpResponse

import io.reactivex.Observable

import retrofit2.http.GET

interface EmojiService {

    @GET("/room/room/emoticons")
    fun getEmojiList(): Observable<HttpResponse<List<EmojiBean>>>
}
