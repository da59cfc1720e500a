/*
 * A swipe-to-refresh container that gives up a gesture once it turns mostly horizontal, leaving it
 * to a child. Down records the start point, a qualifying move latches mIsXMove, and up or cancel
 * clears it; everything else falls through to the standard interception.
 */
package com.draretec.voice.voice.lib.widget

import android.content.Context
import android.support.v4.widget.SwipeRefreshLayout
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import kotlin.math.abs

class VPSwipeRefreshLayout(context: Context, attrs:AttributeSet):SwipeRefreshLayout(context,attrs) {

    private val mTouchSlop: Int = ViewConfiguration.get(context).scaledTouchSlop

    private var mIsXMove: Boolean = false
    private var startX: Float =0F
    private var startY: Float =0F

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when(ev.action){
            MotionEvent.ACTION_DOWN->{
                mIsXMove = false
                startX = ev.x
                startY = ev.y
            }
            MotionEvent.ACTION_MOVE->{
                // Once latched, the rest of the gesture is never intercepted, even if it turns
                // vertical.
                if (mIsXMove){
                    return false
                }
                val x = ev.x
                val y = ev.y
                // With a slop of 24, moving from (100,100) to (130,110) gives 30 and 10, so the
                // drag counts as horizontal.
                val abs_x = abs(x- startX)
                val abs_y = abs(y- startY)

                // Mostly horizontal drag: leave it to the child (e.g. a ViewPager)
                if(abs_x > mTouchSlop && abs_x>abs_y){
                    mIsXMove = true
                    return false
                }
            }
            MotionEvent.ACTION_UP,MotionEvent.ACTION_CANCEL->{
                mIsXMove = false
            }
        }

        return super.onInterceptTouchEvent(ev)

    }
}
