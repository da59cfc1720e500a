/*
 * Fetches the emoji list through the model and gives the view a map keyed by Int. Key 2 holds the
 * fetched emoji when the response has data. Key 1 holds the model's game list when game display is
 * on. Call setGameVisiable before getData for the game entries to be included.
 */
package com.draretec.voice.voice.lib.ui.presenter

import com.draretec.voice.baselib.base.BasePresenter
import com.draretec.voice.message.center.lib.bean.EmojiBean
import com.draretec.voice.voice.lib.ui.contact.ChatRoomEmojiContact
import com.draretec.voice.voice.lib.ui.model.ChatRoomEmojiModel

/**
 * <pre>
 *     desc   : 表情控制类
 * </pre>
 */
class ChatRoomEmojiPresenter : BasePresenter<ChatRoomEmojiContact.View>(), ChatRoomEmojiContact.Presenter {

    private val model = ChatRoomEmojiModel()
    private var gameVisible: Boolean = false

    override fun getData() {
        model.getEmojiList().`as`(view!!.bindAutoDispose()).subscribe({
            val map = mutableMapOf<Int, List<EmojiBean>>()
            it.data?.let {
                map[2] = it
            }
            if (gameVisible) {
                map[1] = model.getGameList()
            }
            view?.showEmojiData(map)
        }, {
            // On failure the view still gets a map, holding only the game list if it is enabled.
            val map = mutableMapOf<Int, List<EmojiBean>>()
            if (gameVisible) {
                map[1] = model.getGameList()
            }
            view?.showEmojiData(map)
        })
    }

    override fun getGameList(): List<EmojiBean> = model.getGameList()

    override fun setGameVisiable(visiable: Boolean) {
        gameVisible = visiable
    }
}
