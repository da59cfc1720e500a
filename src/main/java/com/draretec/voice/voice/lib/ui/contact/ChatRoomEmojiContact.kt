/*
 * Keeps the emoji panel's contract: getData answers later through showEmojiData, while getGameList
 * returns the game list directly.
 */
package com.draretec.voice.voice.lib.ui.contact

import com.draretec.voice.baselib.base.BaseView
import com.draretec.voice.message.center.lib.bean.EmojiBean

/**
 * The room's emoji panel and ChatRoomEmojiPresenter: the emoticons (tab 2, from the server) and, when
 * shown, the seat games (tab 1).
 */
interface ChatRoomEmojiContact {

    interface View : BaseView {
        /** The emoji tabs: tab index -> its emoji. */
        fun showEmojiData(map: Map<Int, List<EmojiBean>>)
    }

    interface Presenter {
        fun getData()
        fun getGameList(): List<EmojiBean>
        /**
         * Toggles whether the games are offered; the name is kept as declared.
         */
        fun setGameVisiable(visiable: Boolean)
    }
}
