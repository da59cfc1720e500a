/*
 * Shows a three-tab ranking screen. initView reads the room id from the fragment arguments, then
 * builds a ViewPager whose adapter creates one RankDetailFragment per tab, and a SlidingTabLayout
 * that mirrors the pager. Each page receives its tab index as "rank_list_type" together with the
 * room id. The title bar's left button hands off to the host activity's back handling.
 */
package com.draretec.voice.voice.lib.ui.fragment

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.view.View
import com.flyco.tablayout.SlidingTabLayout
import com.draretec.voice.baselib.base.BaseFragment
import com.draretec.voice.baselib.util.LogUtils2
import com.draretec.voice.baselib.widget.TitleLayout
import com.draretec.voice.voice.lib.R
import com.draretec.voice.voice.lib.constant.RoomConstants

class FansRankFragment : BaseFragment() {

    private val titleLayout by lazy {
        findView(R.id.title_view) as TitleLayout
    }

    private var anchorType: Int = 3
    private var roomId: String = ""

    override fun initView(rootView: View) {

        // Arguments are read before initViewPager because the adapter copies roomId into each page
        // it creates; a missing room id falls back to "".
        if (arguments != null) {
            anchorType = arguments!!.getInt("fans_anchor_type")
            roomId = arguments!!.getString(RoomConstants.ROOM_KEY_ROOM_ID, "")
        }

        initViewPager()
        titleLayout.setOnLeftClickListener(View.OnClickListener {
            mActivity.onBackPressed()
        })

    }

    private fun initViewPager() {
        LogUtils2.debug("initViewPager type =$anchorType Id=$roomId")
        val adapter = ViewPagerAdapter(childFragmentManager)
        val viewPager = findView(R.id.pager) as ViewPager
        // With three pages the farthest neighbour is two away, so a limit of 3 keeps every page
        // alive once it has been created.
        viewPager.offscreenPageLimit = 3
        viewPager.adapter = adapter

        val tabLayout = findView(R.id.indicator) as SlidingTabLayout
        // Bound after the adapter is set, because the tabs are built from the adapter's count and
        // page titles.
        tabLayout.setViewPager(viewPager)
        viewPager.currentItem = 0
    }

    override fun provideLayout(): Int {
        return R.layout.layout_fragment_fans_rank_fragment
    }

    private inner class ViewPagerAdapter(fragmentManager: FragmentManager) : FragmentStatePagerAdapter(fragmentManager) {
        private val fragments = mutableListOf<RankDetailFragment>()

        override fun getPageTitle(position: Int): CharSequence? {
            // RANK_TITEL must have an entry for each of positions 0 to 2.
            return RoomConstants.RANK_TITEL[position]
        }

        fun dispatchHiddenChanged(hidden: Boolean) {
            for (fragment in fragments) {
                fragment.onHiddenChanged(hidden)
            }
        }

        override fun getItemPosition(`object`: Any): Int {
            // Reporting every page as unchanged keeps the existing page fragments in place when
            // the adapter is notified of a change.
            return PagerAdapter.POSITION_UNCHANGED
        }

        override fun getCount(): Int {
            return 3
        }

        /**
         * Called for a position when the pager needs that page; position 1, for example, yields a
         * page with rank_list_type 1.
         */
        override fun getItem(position: Int): Fragment {
            val fragment = RankDetailFragment()
            val bundle = Bundle()
            bundle.putInt("rank_list_type", position)
            bundle.putString(RoomConstants.ROOM_KEY_ROOM_ID, roomId)
            fragment.arguments = bundle
            fragments.add(fragment)
            stateLayout.showContent()
            return fragment
        }
    }
}
