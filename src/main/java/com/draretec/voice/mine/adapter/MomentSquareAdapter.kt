/*
 * Serves a fixed list of fragments to a ViewPager; the page count is the list's size and each page
 * is the fragment at its index.
 */
package com.draretec.voice.mine.adapter

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import com.draretec.voice.baselib.base.BaseActivity

/**
 * The moment square's pages: the given fragments, in order.
 */
class MomentSquareAdapter(val activity: BaseActivity, private val fragments: List<Fragment>, fm: FragmentManager)
    : FragmentPagerAdapter(fm) {

    override fun getItem(position: Int): Fragment = fragments[position]

    override fun getCount(): Int = fragments.size
}
