/*
 * Serves a ready list of fragments to a pager, one page each, with titles matched by position.
 */
package com.draretec.voice.voice.lib.adapter

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import com.draretec.voice.baselib.base.BaseFragment

/**
 * Pages of fragments with their titles (the profile page's tabs).
 */
class RoomListPageAdapter(private val titles: List<String>, private val fragments: List<BaseFragment>, fm: FragmentManager) :
    FragmentPagerAdapter(fm) {

    override fun getItem(position: Int): Fragment = fragments[position]

    override fun getCount(): Int = fragments.size

    /**
     * getOrNull leaves a page untitled instead of throwing when titles is shorter than fragments.
     */
    override fun getPageTitle(position: Int): CharSequence? = titles.getOrNull(position)
}
