/*
 * Shows a room game message as one line of white text: the game's result turned into a symbol, or
 * the game's name when the message has no game. Both bind entry points build the same text, so
 * which side a row sits on comes from the layout that uses this view.
 */
package com.draretec.voice.gift.lib.view

import android.content.Context
import android.graphics.Color
import android.support.v7.widget.AppCompatTextView
import android.util.AttributeSet
import com.draretec.voice.message.center.lib.bean.GAME_ID_CAIQUAN
import com.draretec.voice.message.center.lib.bean.GAME_ID_SHAIZI
import com.draretec.voice.message.center.lib.bean.MessageBean

/**
 * A seat game or emoji in the room's messages: the game's result (dice points, rock-paper-scissors,
 * a number), on the left for users and on the right for the director. animate is false in the
 * message list, which shows the result at once.
 */
class SyGameView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null)
    : AppCompatTextView(context, attrs) {

    init {
        setTextColor(Color.WHITE)
    }

    fun bindLeft(item: MessageBean, animate: Boolean) {
        bind(item)
    }

    fun bindRight(item: MessageBean, animate: Boolean) {
        bind(item)
    }

    private fun bind(item: MessageBean) {
        val game = item.game
        text = when (game?.id) {
            null -> item.gameName ?: ""
            GAME_ID_SHAIZI -> "🎲 ${game.result}"
            // Result 1 shows a fist and 2 a V sign; every other value, 3 included, shows an open
            // hand.
            GAME_ID_CAIQUAN -> when (game.result) {
                1 -> "✊"
                2 -> "✌"
                else -> "✋"
            }
            else -> game.result.toString()
        }
    }
}
