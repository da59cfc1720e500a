/*
 * Exposes the emoticon request of the shared EmojiService client.
 */
package com.draretec.voice.gift.lib.service

import com.draretec.voice.message.center.lib.bean.EmojiBean
import com.draretec.voice.network.base.BaseApi
import com.draretec.voice.network.base.BaseHttpLoader
import com.draretec.voice.network.result.HttpResponse
import io.reactivex.Observable

/**
 * The room emoticons SyEmojiLoader fetches (EmojiService); each read is a new request.
 */
object EmojiRepository : BaseApi<EmojiService>(serviceClass = EmojiService::class.java) {

    /**
     * A getter, so every read builds and returns a new request; callers that subscribe twice send
     * two requests.
     */
    val emojiList: Observable<HttpResponse<List<EmojiBean>>>
        get() = BaseHttpLoader.observeThread(apiService.getEmojiList(), false)
}
