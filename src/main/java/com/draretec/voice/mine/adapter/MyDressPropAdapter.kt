/*
 * Pages the dress-prop fragments in a ViewPager and takes each page's title from a fixed table.
 */
package com.draretec.voice.mine.adapter

import android.content.Context
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import com.draretec.voice.baselib.base.BaseFragment
import com.draretec.voice.mine.R

/** The two pages of the dress-prop screen: avatar frames, then vehicles. */
class MyDressPropAdapter(private val context: Context, private val fragments: List<BaseFragment>, fm: FragmentManager)
    : FragmentPagerAdapter(fm) {

    /**
     * The table is indexed by page position, so it must follow the fragments' order, and only
     * positions 0 and 1 have a title.
     */
    private val titles = intArrayOf(R.string.mine_my_dress_tab_avatarbox, R.string.mine_my_dress_tab_vehicle)

    override fun getItem(position: Int) = fragments[position]

    override fun getCount() = fragments.size

    override fun getPageTitle(position: Int): CharSequence = context.getString(titles[position])
}
