/*
 * A ViewPager whose touch handling can be switched off at run time through one flag.
 */
package com.draretec.voice.baselib.widget

import android.content.Context
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.view.MotionEvent

/**
 * The main screen's pager: with setNoScroll(true) a swipe does not turn the page, only the bottom
 * bar (setCurrentItem) does.
 */
class NoScrollViewPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ViewPager(context, attrs) {

    private var noScroll = false

    fun setNoScroll(noScroll: Boolean) {
        this.noScroll = noScroll
    }

    /**
     * With noScroll set, both handlers return false without calling super, so the pager never
     * drags and touches reach the page's children; setCurrentItem still changes pages.
     */
    override fun onTouchEvent(ev: MotionEvent): Boolean = !noScroll && super.onTouchEvent(ev)

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean = !noScroll && super.onInterceptTouchEvent(ev)
}
