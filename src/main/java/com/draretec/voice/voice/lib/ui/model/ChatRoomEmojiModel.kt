/*
 * Supplies the room's emoticons from the server as an Observable through BaseHttpLoader, and the
 * game entries from SyEmojiLoader synchronously.
 */
package com.draretec.voice.voice.lib.ui.model

import com.draretec.voice.gift.lib.SyEmojiLoader
import com.draretec.voice.message.center.lib.bean.EmojiBean
import com.draretec.voice.network.base.BaseHttpLoader
import com.draretec.voice.network.result.HttpResponse
import com.draretec.voice.voice.lib.api.impl.RoomServiceImpl
import io.reactivex.Observable

/** The emoticons of the room (/room/room/emoticons) and the built-in seat games (SyEmojiLoader). */
class ChatRoomEmojiModel {

    fun getEmojiList(): Observable<HttpResponse<List<EmojiBean>>> =
            BaseHttpLoader.observeSync(RoomServiceImpl.getEmojiList(), false)

    fun getGameList(): List<EmojiBean> = SyEmojiLoader.getGameList()
}
