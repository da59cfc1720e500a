/*
 * Reports an AppBarLayout's moves between expanded, collapsed and in-between states to one
 * listener. Each offset is classed into a state and compared with the last one, so the listener
 * hears only changes. A move into the in-between state is reported with the state it came from.
 */
package com.draretec.voice.voice.lib.widget

import android.support.design.widget.AppBarLayout

/**
 * Turns an AppBarLayout's offsets into its states: expanded (offset 0), collapsed (scrolled its whole
 * range), or in between, told apart by the state it left.
 */
class AppBarStateChangeListener : AppBarLayout.OnOffsetChangedListener {

    /**
     * The callbacks a caller implements; only one listener is kept.
     */
    interface OnStateChangeListener {
        fun onIdle()
        fun onIntermediateFromCollapsed()
        fun onIntermediateFromExpand()
        fun onCollapsed()
        fun onExpanded()
    }

    /**
     * IDLE is only the state before the first offset.
     */
    private enum class State { IDLE, EXPANDED, COLLAPSED, INTERMEDIATE }

    /**
     * Starts at IDLE, so the first offset always reports something.
     */
    private var mState = State.IDLE
    private var mListener: OnStateChangeListener? = null

    fun setOnStateChangeListener(listener: OnStateChangeListener) {
        mListener = listener
    }

    override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
        // Compares against the bar's scroll range. For example, with a range of 300, offset 0 is
        // expanded, -300 is collapsed and -120 is in between.
        val next = when {
            verticalOffset == 0 -> State.EXPANDED
            Math.abs(verticalOffset) >= appBarLayout.totalScrollRange -> State.COLLAPSED
            else -> State.INTERMEDIATE
        }
        // Repeated offsets within one state report nothing.
        if (next == mState) return
        val previous = mState
        mState = next
        when (next) {
            State.EXPANDED -> mListener?.onExpanded()
            State.COLLAPSED -> mListener?.onCollapsed()
            // The first offset landing mid-scroll comes from IDLE and is reported as onIdle.
            State.INTERMEDIATE -> when (previous) {
                State.COLLAPSED -> mListener?.onIntermediateFromCollapsed()
                State.EXPANDED -> mListener?.onIntermediateFromExpand()
                else -> mListener?.onIdle()
            }
            State.IDLE -> mListener?.onIdle()
        }
    }
}
