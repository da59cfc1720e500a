/*
 * Each page builds a RankDetailFragment for its rank type and adds the id under ROOM_KEY_ROOM_ID.
 */
package com.draretec.voice.voice.lib.adapter

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import com.draretec.voice.voice.lib.constant.RoomConstants
import com.draretec.voice.voice.lib.ui.fragment.RankDetailFragment

/**
 * The day, week and total pages of one rank. fansAnchorType 0 (a room's fans), 1 (a room's anchors)
 * or 3 (a person's fans) picks the first rank_list_type: 0, 3 or 6; the pages add 0, 1, 2.
 */
class RankDetailAdapter(fm: FragmentManager, private val fansAnchorType: Int, private val id: String) : FragmentPagerAdapter(fm) {

    private val titles = arrayOf("日榜", "周榜", "总榜")

    /**
     * Any value other than 0 or 1 gives 6. For example, type 1 on the week page, position 1, gives
     * 3 + 1 = 4.
     */
    private val firstType = when (fansAnchorType) {
        0 -> 0
        1 -> 3
        else -> 6
    }

    override fun getItem(position: Int): Fragment {
        val fragment = RankDetailFragment.newInstance(firstType + position)
        // The id goes into the bundle the fragment already holds rather than a new one, so
        // whatever newInstance put there stays.
        fragment.arguments!!.putString(RoomConstants.ROOM_KEY_ROOM_ID, id)
        return fragment
    }

    override fun getCount(): Int = titles.size

    override fun getPageTitle(position: Int): CharSequence = titles[position]
}
