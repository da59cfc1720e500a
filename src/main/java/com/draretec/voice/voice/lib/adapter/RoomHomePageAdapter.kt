/*
 * Creates one RoomListSinglePageFragment per RoomTypeResult up front, with the type's cid under
 * the "cid" key. Pages are served by position, with the type names as titles.
 */
package com.draretec.voice.voice.lib.adapter

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import com.draretec.voice.voice.lib.bean.RoomTypeResult
import com.draretec.voice.voice.lib.ui.fragment.RoomListFragment
import com.draretec.voice.voice.lib.ui.fragment.RoomListSinglePageFragment

/**
 * The pages of a room type's list (RoomListFragment's tabs): one page of rooms per tab, listing the
 * rooms of the tab's cid. fragments holds the pages by position, so the list can reload the current one.
 */
class RoomHomePageAdapter(
        private val data: List<RoomTypeResult>,
        fm: FragmentManager,
        private val roomListFragment: RoomListFragment
) : FragmentPagerAdapter(fm) {

    /**
     * Built once in the constructor; getCount reads data.size, so fragments must keep one entry
     * per type.
     */
    val fragments: MutableList<Fragment> = data.map { type ->
        RoomListSinglePageFragment().apply {
            arguments = Bundle().apply { putInt("cid", type.cid) }
        } as Fragment
    }.toMutableList()

    override fun getItem(position: Int): Fragment = fragments[position]

    override fun getCount(): Int = data.size

    override fun getPageTitle(position: Int): CharSequence? = data[position].name
}
