/*
 * Builds a tabbed pager of rank pages from a type and room id passed in the arguments, but only
 * once the view exists and the fragment is visible. initView and setUserVisibleHint each set one
 * flag and call lazyLoad, so whichever of the two comes second triggers the build. lazyLoad then
 * clears both flags, so a later visible hint without a new initView does not rebuild the pager.
 */
package com.draretec.voice.voice.lib.ui.fragment

import android.support.v4.view.ViewPager
import android.view.View
import com.alibaba.android.arouter.facade.annotation.Route
import com.flyco.tablayout.SlidingTabLayout
import com.draretec.voice.baselib.base.BaseFragment
import com.draretec.voice.baselib.util.LogUtils2
import com.draretec.voice.voice.lib.R
import com.draretec.voice.voice.lib.adapter.RankDetailAdapter
import com.draretec.voice.voice.lib.constant.RoomConstants

@Route(path = "/voice/RankFragment")
class RankFragment : BaseFragment() {

    /** The fragment's view (the state layout around the content). */
    private val mRootView: View
        get() = view!!

    private var type: Int = 0
    private var isViewCreated: Boolean = false
    private var isUIVisible: Boolean = false
    private var Id: String = ""

    override fun provideLayout(): Int = R.layout.layout_fragment_rank_fragment

    override fun initView(rootView: View) {
        arguments?.let {
            // Bundle.getInt gives 0 when the key is absent, so type is 0 unless a caller supplied
            // it.
            this.type = it.getInt("fans_anchor_type")
            this.Id = it.getString(RoomConstants.ROOM_KEY_ROOM_ID,"")
        }
        isViewCreated = true
        lazyLoad()
    }


    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            isUIVisible = true
            lazyLoad()
        } else {
            isUIVisible = false
        }
    }

    private fun lazyLoad() {
        if (!isViewCreated || !isUIVisible) {
            return
        }
        initViewPager()
        // Clearing both flags makes the build run at most once per view creation, even if
        // visibility toggles again.
        isViewCreated = false
        isUIVisible = false
    }

    private fun initViewPager() {
        LogUtils2.debug("initViewPager type =$type Id=$Id")
        val adapter = RankDetailAdapter(childFragmentManager, this.type, this.Id)
        val pager = mRootView.findViewById<View>(R.id.pager) as ViewPager
        // Keeps up to three pages on each side of the current one alive, so switching tabs does
        // not recreate those child fragments.
        pager.offscreenPageLimit = 3
        pager.adapter = adapter
         val indicator = mRootView.findViewById<View>(R.id.indicator) as SlidingTabLayout
        // Binds the tab strip to this pager, so taps and swipes stay in step.
        indicator.setViewPager(pager)
        pager.currentItem = 0
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

}
