/*
 * Supplies a pager with room rank-list fragments that are built through ARouter and given the room
 * ID, with wayFrom choosing which fragments appear and how many pages exist.
 */
package com.draretec.voice.voice.lib.adapter

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.view.ViewGroup
import com.alibaba.android.arouter.launcher.ARouter
import com.draretec.voice.baselib.base.BaseFragment
import com.draretec.voice.voice.lib.constant.RoomConstants

class FansAnchorAdapter(fm: FragmentManager, roomID: String, val wayFrom: Int) : FragmentPagerAdapter(fm) {

    /**
     * Each fragment is built by the router on first access and then reused, so every getItem call
     * for a page returns the same instance.
     */
    private val fansFragment by lazy {
        ARouter.getInstance().build("/voice/RankFragment")
                .withInt("fans_anchor_type", 0)
                .withString(RoomConstants.ROOM_KEY_ROOM_ID, roomID).navigation() as BaseFragment
    }

    private val anchorFragment by lazy {
        ARouter.getInstance().build("/voice/RankFragment")
                .withInt("fans_anchor_type", 1)
                .withString(RoomConstants.ROOM_KEY_ROOM_ID, roomID).navigation() as BaseFragment
    }

    private val personnelFansFragment by lazy {
        ARouter.getInstance().build("/voice/RankFragment")
                .withInt("fans_anchor_type", 3)
                .withString(RoomConstants.ROOM_KEY_ROOM_ID, roomID).navigation() as BaseFragment
    }

    /**
     * With wayFrom 1, page 0 gets the type-0 fragment and page 1 the type-1 fragment; any other
     * wayFrom returns the type-3 fragment for every position.
     */
    override fun getItem(position: Int): Fragment = if (wayFrom == 1) if (position == 0) fansFragment else anchorFragment else personnelFansFragment

    /**
     * wayFrom 2 gives a single page, which getItem fills with the type-3 fragment.
     */
    override fun getCount(): Int = if (wayFrom == 2) 1 else 2

    /**
     * The empty body skips the base class's detach, so fragments stay attached after leaving the
     * screen.
     */
    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
    }

}
