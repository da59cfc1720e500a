/*
 * Shows a room's rank pager behind a segmented tab control, with two segments by default and one
 * when opened with go_rank_from 2. It is built lazily with the same two-flag pattern as
 * RankFragment, where initView or the visible hint, whichever comes last, runs initViewPager once.
 * Tab taps drive the pager through TabToPagerListener, and page changes drive
 * changeIndicatorStyle, which recolours the tab control and swaps the main layout's background.
 * The back button hides this fragment rather than removing it.
 */
package com.draretec.voice.voice.lib.ui.fragment

import android.support.v4.view.ViewPager
import android.view.View
import android.widget.RelativeLayout
import com.alibaba.android.arouter.facade.annotation.Route
import com.flyco.tablayout.SegmentTabLayout
import com.draretec.voice.baselib.base.BaseFragment
import com.draretec.voice.baselib.util.LogUtils2
import com.draretec.voice.voice.lib.R
import com.draretec.voice.voice.lib.adapter.FansAnchorAdapter
import com.draretec.voice.voice.lib.constant.RoomConstants
import kotlinx.android.synthetic.main.layout_activity_rank_list_activity.*

@Route(path = "/voice/RankListFragment")
class RankListFragment:BaseFragment() {

    private var indicator: SegmentTabLayout? = null
    private var isViewCreated: Boolean = false
    private var isUIVisible: Boolean = false

    // Default labels for the two segments; initView cuts this to the first label alone when
    // wayFrom is 2.
    private var titleData = arrayOf("粉丝贡献榜", "主播实力榜")
    private var id = ""
    // Handed to FansAnchorAdapter together with the room id; it also decides the label count.
    private var wayFrom = 1

    // Resolved on first use, which is in changeIndicatorStyle, so only after the view exists.
    private val mainContentView:RelativeLayout by lazy {
        rl_rank_main_layout
    }

    override fun provideLayout(): Int = R.layout.layout_activity_rank_list_activity

    override fun initView(rootView: View) {
        // Gives 1 both when arguments are null and when the key is missing.
        wayFrom = arguments?.getInt("go_rank_from",1)?:1

        // Only the value 2 trims the labels; any other value keeps both segments.
        if (wayFrom == 2){
            titleData = arrayOf("粉丝贡献榜")
        }
        id = arguments?.getString(RoomConstants.ROOM_KEY_ROOM_ID)?:""
        // Hiding keeps the fragment and its state in the manager, and commitAllowingStateLoss lets
        // the commit go through even after state has been saved.
        voice_iv_back.setOnClickListener {view ->
            fragmentManager?.beginTransaction()?.hide(this)?.commitAllowingStateLoss()
        }
        isViewCreated = true
        lazyLoad()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        LogUtils2.debug("setUserVisibleHint  isVisibleToUser =$isVisibleToUser ... ")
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
        LogUtils2.debug("lazyLoad ... ")
        initViewPager()
        isViewCreated = false
        isUIVisible = false
    }


    private fun initViewPager() {
        val adapter = FansAnchorAdapter(childFragmentManager,id,wayFrom)
        val pager = voice_rank_activity_pager as ViewPager
        pager.adapter = adapter

        indicator = voice_rank_activity_indicator as SegmentTabLayout
        // Keeps only one neighbouring page alive on each side.
        pager.offscreenPageLimit = 1
        indicator?.setTabData(titleData)

        // Wires tab to pager; the page listener below wires pager to tab, so taps and swipes both
        // keep the two in sync.
        indicator?.setOnTabSelectListener(TabToPagerListener(pager))
        pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            override fun onPageSelected(position: Int) {
                // ViewPager reports a changed current item here whether it came from a swipe or
                // from a tab tap, so styling is applied in one place.
                changeIndicatorStyle(position)
            }
            override fun onPageScrollStateChanged(state: Int) {}
        })
        pager.currentItem = 0
    }

   private fun changeIndicatorStyle(position:Int) {
        indicator?.apply {
            this.currentTab = position
            // Page 0 gets the purple look; any other index gets blue selected text with a white
            // divider and border.
            if (position == 0) {
                setTextSelectColor( resources.getColor(  R.color.color_7138ef))
                setDividerColor( resources.getColor(  R.color.color_7138ef))
                setBarStrokeColor( resources.getColor(  R.color.color_7138ef))
            } else {
                setTextSelectColor( resources.getColor(  R.color.color_38B1F3))
                setDividerColor( resources.getColor(  R.color.color_ffffff))
                setBarStrokeColor( resources.getColor(  R.color.color_ffffff))
            }

        }

        // The background follows the same split, with the fans image for page 0 and the anchor
        // image for every other page.
        mainContentView.apply {
            if (position == 0){
                setBackgroundResource(R.drawable.voice_drawable_rank_fans_bg)
            }else{
                setBackgroundResource(R.drawable.voice_drawable_rank_anchor_bg)
            }
        }

    }


    override fun onDestroyView() {
        super.onDestroyView()
    }
}
