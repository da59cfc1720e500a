/*
 * Keeps the pager given to setupWithViewPager so that refreshTabs can rebuild the tabs from the
 * adapter's current titles.
 */
package com.draretec.voice.voice.lib.widget

import android.content.Context
import android.support.design.widget.TabLayout
import android.support.v4.view.ViewPager
import android.util.AttributeSet

/** The gift panel's tabs over its pager; refreshTabs takes the pager's titles again after its pages changed. */
class SyTabLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : TabLayout(context, attrs) {

    private var mPager: ViewPager? = null

    override fun setupWithViewPager(viewPager: ViewPager?) {
        mPager = viewPager
        super.setupWithViewPager(viewPager)
    }

    fun refreshTabs() {
        val pager = mPager ?: return
        // Read before removeAllTabs; with three pages and page 1 current, three tabs are added and
        // the second is selected.
        val current = pager.currentItem
        removeAllTabs()
        // Without an adapter the tabs stay removed.
        val adapter = pager.adapter ?: return
        for (i in 0 until adapter.count) addTab(newTab().setText(adapter.getPageTitle(i)), i == current)
    }
}
