/*
 * Queues incoming danmaku messages and shows them one at a time. show appends a message and starts
 * the chain only when nothing is showing, and each DanmakuView's exit callback pulls the next
 * message. The showing flag keeps a second view from starting while one is on screen.
 */
package com.draretec.voice.voice.lib.danmaku

import android.view.ViewGroup
import com.draretec.voice.message.center.lib.bean.MessageBean

/**
 * Shows the room's danmaku (DanmakuView) over the container, one after another: the next starts
 * when the one on screen has left it.
 */
class DanmakuManager(private val container: ViewGroup, private val listener: DanmakuClickListener? = null) {

    private val queue = ArrayDeque<MessageBean>()
    private var showing = false

    fun show(message: MessageBean) {
        queue.addLast(message)
        if (!showing) next()
    }

    private fun next() {
        // An empty queue ends the chain and clears showing, so the next call to show starts the
        // chain again.
        val message = queue.removeFirstOrNull() ?: run {
            showing = false
            return
        }
        showing = true
        DanmakuView(container.context).apply {
            listener?.let { setDanmakuClickListener(it) }
            addOnExitListener(object : DanmakuView.OnExitListener {
                override fun onExit(view: DanmakuView) = next()
            })
            setDanmaku(message, container)
            show(container, DURATION)
        }
    }

    /** A tap on a danmaku on screen. */
    interface DanmakuClickListener {
        fun onClick(danmaku: MessageBean?)
    }

    companion object {
        /** How long a danmaku takes to cross the screen, ms. */
        const val DURATION = 8000L
    }
}
