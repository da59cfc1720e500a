/*
 * Shows a full-screen rank screen: a segmented tab strip above a ViewPager whose pages come from
 * FansAnchorAdapter. initView reads the intent extras and shows the loading state. A 100 ms timer
 * then calls initViewPager, so the pager and tabs are built only after the loading view is up.
 * Taps on a tab move the pager through PageSyncTabListener. Page changes call
 * changeIndicatorStyle, which recolors the tabs and swaps the background, so the strip and the
 * pager stay in step in both directions.
 */
package com.draretec.voice.voice.lib.ui

import android.support.v4.view.ViewPager
import android.widget.ImageView
import android.widget.RelativeLayout
import com.alibaba.android.arouter.facade.annotation.Route
import com.flyco.tablayout.SegmentTabLayout
import com.gyf.barlibrary.ImmersionBar
import com.draretec.voice.baselib.base.BaseActivity
import com.draretec.voice.voice.lib.R
import com.draretec.voice.voice.lib.adapter.FansAnchorAdapter
import com.draretec.voice.voice.lib.constant.RoomConstants
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

@Route(path = "/voice/RankListActivity")
class RankListActivity : BaseActivity() {

    /**
     * This stays null until initViewPager runs, and the null checks in changeIndicatorStyle skip
     * it before then.
     */
    private var indicator: SegmentTabLayout? = null
    private val mainContentView by lazy {
        findViewById<RelativeLayout>(R.id.rl_rank_main_layout)
    }

    /**
     * These titles are given to the indicator, one tab each; when rankFrom is 2 the array is cut
     * to its first title.
     */
    private var titleData = arrayOf("粉丝贡献榜", "主播实力榜")

    private var roomId = ""

    /**
     * This comes from the go_rank_from extra, with 1 as the default, and is passed to
     * FansAnchorAdapter together with roomId.
     */
    private var rankFrom = 1

    override fun isDarkStatusBar() = false

    override fun provideLayout(): Int = R.layout.layout_activity_rank_list_activity

    override fun initView() {
        ImmersionBar.with(this)
                .fullScreen(true)
                .transparentStatusBar()
                .transparentNavigationBar()
                .init()
        rankFrom = intent.getIntExtra("go_rank_from", 1)
        if (rankFrom == 2) {
            titleData = arrayOf("粉丝贡献榜")
        }
        // If the extra is missing, roomId becomes an empty string, so the adapter never gets null.
        roomId = intent.getStringExtra(RoomConstants.ROOM_KEY_ROOM_ID) ?: ""

        findViewById<ImageView>(R.id.voice_iv_back).setOnClickListener {
            finish()
        }
        mStateLayout.showLoading(true)
        // The pager is set up after a short delay while the loading view is shown
        var disposable: Disposable? = null
        // timer emits one item after 100 ms, and observeOn moves the callback onto the main
        // thread, which the view work needs.
        disposable = Observable.timer(100, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe {
            disposable!!.dispose()
            initViewPager()
        }
    }

    private fun initViewPager() {
        mStateLayout.showContent()
        val adapter = FansAnchorAdapter(supportFragmentManager, roomId, rankFrom)
        val vp = findViewById(R.id.voice_rank_activity_pager) as ViewPager
        vp.adapter = adapter
        indicator = findViewById(R.id.voice_rank_activity_indicator) as SegmentTabLayout
        vp.offscreenPageLimit = 1
        indicator?.setTabData(titleData)
        indicator?.setOnTabSelectListener(PageSyncTabListener(vp))
        vp.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                changeIndicatorStyle(position)
            }
        })
        // The pager opens on the first page.
        vp.currentItem = 0
    }

    /**
     * Position 0 gets the color_7138ef styling and the fans background; every other position gets
     * the alternate colors and the anchor background.
     */
    private fun changeIndicatorStyle(position: Int) {
        if (indicator != null) {
            indicator?.apply {
                setCurrentTab(position)
                if (position == 0) {
                    setTextSelectColor(resources.getColor(R.color.color_7138ef))
                    setDividerColor(resources.getColor(R.color.color_7138ef))
                    setBarStrokeColor(resources.getColor(R.color.color_7138ef))
                } else {
                    setTextSelectColor(resources.getColor(R.color.color_38B1F3))
                    setDividerColor(resources.getColor(R.color.color_ffffff))
                    setBarStrokeColor(resources.getColor(R.color.color_ffffff))
                }
            }
        }
        // The lazy lookup runs on first use here, after the layout has been set.
        val content = mainContentView

        if (position == 0) content.setBackgroundResource(R.drawable.voice_drawable_rank_fans_bg)
        else content.setBackgroundResource(R.drawable.voice_drawable_rank_anchor_bg)
    }
}
