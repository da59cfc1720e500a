/*
 * Forwards tab taps from a flyco tab layout to a ViewPager, so picking tab N shows page N; tapping
 * an already selected tab changes nothing.
 */
package com.draretec.voice.voice.lib.ui

import android.support.v4.view.ViewPager
import com.flyco.tablayout.listener.OnTabSelectListener

class PageSyncTabListener(private val pager: ViewPager) : OnTabSelectListener {

    override fun onTabSelect(position: Int) {
        pager.currentItem = position
    }

    override fun onTabReselect(position: Int) {
    }
}
