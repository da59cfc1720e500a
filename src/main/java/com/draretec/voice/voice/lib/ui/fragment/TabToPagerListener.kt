/*
 * Forwards taps on a flyco tab control to a ViewPager by setting its current item, and ignores
 * reselection.
 */
package com.draretec.voice.voice.lib.ui.fragment

import android.support.v4.view.ViewPager
import com.flyco.tablayout.listener.OnTabSelectListener

class TabToPagerListener constructor(private val pager:ViewPager):OnTabSelectListener{
    override fun onTabSelect(position: Int) {
        pager.currentItem = position
    }

    override fun onTabReselect(position: Int) {

    }
}
