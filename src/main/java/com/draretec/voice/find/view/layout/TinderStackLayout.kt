/*
 * Shows the cards of a BaseCardAdapter one at a time: next removes the shown view and asks the
 * adapter for another, and when it has none, tells it to take in newer cards and asks again.
 */
package com.draretec.voice.find.view.layout

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * The find tab's stack of voice cards: shows the adapter's cards one at a time.
 */
class TinderStackLayout(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    /**
     * getView hands out cards in order, setCurrentView tells the adapter which card is shown, and
     * addView refills the adapter from cards that arrived later.
     */
    interface BaseCardAdapter {
        fun getItemCount(): Int

        /** The next card, or null when all were handed out. */
        fun getView(): FindFriendCardView?

        /** Takes in the cards that arrived meanwhile, from the first. */
        fun addView()

        fun setCurrentView(mCurrentView: FindFriendCardView)
    }

    private var adapter: BaseCardAdapter? = null

    /**
     * The first card appears as soon as the adapter is set, without waiting for a next tap.
     */
    fun setAdapter(adapter: BaseCardAdapter) {
        this.adapter = adapter
        next()
    }

    /**
     * Drops the shown card for the adapter's next one; when the adapter has handed out all, the
     * cards that arrived meanwhile follow. False when there is no card left.
     */
    fun next(): Boolean {
        // Emptied first, so the layout holds at most one card and is empty when false is returned.
        removeAllViews()
        val adapter = adapter ?: return false
        // Trace: with cards left, getView returns one. When all were handed out, addView refills
        // and getView is tried once more; if it is still null, next returns false.
        val card = adapter.getView() ?: adapter.run { addView(); getView() } ?: return false
        addView(card)
        adapter.setCurrentView(card)
        return true
    }
}
