/*
 * Feeds a ViewPager with the given fragments and gives each page a title by its position.
 */
package com.draretec.voice.mine.adapter

import android.content.Context
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import com.draretec.voice.baselib.base.BaseFragment
import com.draretec.voice.mine.R

/** The wallet detail's two pages: income first, then outcome. */
class DetailPageAdapter(
        private val context: Context,
        private val fragments: List<BaseFragment>,
        fm: FragmentManager
) : FragmentPagerAdapter(fm) {

    override fun getItem(position: Int): Fragment = fragments[position]

    override fun getCount(): Int = fragments.size

    /**
     * Only position 0 gets the income title, and every other position gets the outcome title, so
     * the fragments list must put income first.
     */
    override fun getPageTitle(position: Int): CharSequence =
            context.getString(if (position == 0) R.string.mine_wallet_detail_income else R.string.mine_wallet_detail_outcome)
}
