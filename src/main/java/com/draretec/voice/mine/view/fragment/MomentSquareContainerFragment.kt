/*
 * Hosts a two-tab moment feed: it builds two SyMomentRecyclerFragment pages that differ only in
 * their MOMENT_FROM argument, places them in a ViewPager through MomentSquareAdapter, and links a
 * MagicIndicator tab strip to that pager. Any move to the second tab is checked against
 * NeedLoginService, and the pager is sent back to index 0 when needLogin reports true. That move
 * can come from a swipe, a title tap, an event or the fragment becoming visible. EventBus drives
 * tab switches and refreshes; it is registered in initView and unregistered in onDestroyView, so
 * the subscribers receive events only while the view exists. The publish button opens the create
 * screen for a result after the same login check.
 */
package com.draretec.voice.mine.view.fragment

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.draretec.voice.baselib.BaseApplication
import com.draretec.voice.baselib.base.BaseActivity
import com.draretec.voice.baselib.base.BaseFragment
import com.draretec.voice.baselib.base.BaseFragmentActivity
import com.draretec.voice.baselib.constants.CommonConstants
import com.draretec.voice.baselib.util.DensityUtils
import com.draretec.voice.baselib.util.EventBusHelper
import com.draretec.voice.baselib.provider.route.NeedLoginService
import com.draretec.voice.baselib.widget.ScaleTransitionPagerTitleView
import com.draretec.voice.common.event.MomentSquareRefreshEvent
import com.draretec.voice.common.data.MomentSquareTabSwitchEvent
import com.draretec.voice.common.ui.SyMomentRecyclerFragment
import com.draretec.voice.mine.adapter.MomentSquareAdapter
import com.draretec.voice.mine.R
import com.draretec.voice.voice.lib.constant.MineConstant

import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * ARouter route path, which lets other modules resolve this fragment by this string instead of by
 * class.
 */
@Route(path = "/mine/MomentSquareContainerFragment")
class MomentSquareContainerFragment : BaseFragment() {

    /**
     * Resolved lazily on first use, which happens in initView, so the lookup runs only after the
     * layout has been inflated.
     */
    private val momentSquareTopBackIcon: ImageView by lazy {
        findViewById2(R.id.moment_square_top_back_icon) as ImageView
    }

    override fun provideLayout(): Int {
        return R.layout.mine_fragment_moment_square_container
    }

    /**
     * Tab labels indexed by page position, with 0 as square and 1 as follow; their count sets the
     * number of tabs in the navigator.
     */
    private val TITLES = arrayOf("广场", "关注")

    override fun initView(rootView: View) {
        // The back icon appears only in embedded mode; tapping it finishes the hosting activity.
        if (BaseApplication.isEmbeddedMode()) {
            momentSquareTopBackIcon.visibility = View.VISIBLE
        } else {
            momentSquareTopBackIcon.visibility = View.GONE
        }
        momentSquareTopBackIcon.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                mActivity.finish()
            }
        })
        // Paired with unRegister in onDestroyView; both subscriber methods look up the pager
        // through view!!, so they rely on that pairing.
        EventBusHelper.register(this)
        val fragments = ArrayList<Fragment>()
        val squareFragment = SyMomentRecyclerFragment().apply {
            arguments = Bundle().apply {
                putString(CommonConstants.MomentType.MOMENT_FROM, CommonConstants.MomentType.MOMENT_FROM_SQUARE)
            }
        }
        // Explicit indexes keep the page order aligned with TITLES and with the position 1 login
        // checks below.
        fragments.add(0, squareFragment)
        val attentionFragment = SyMomentRecyclerFragment().apply {
            arguments = Bundle().apply {
                putString(CommonConstants.MomentType.MOMENT_FROM, CommonConstants.MomentType.MOMENT_FROM_CONCERN)
            }
        }
        fragments.add(1, attentionFragment)
        // Pages go to childFragmentManager, so they belong to this fragment; refreshFragment later
        // reads them back from that manager.
        val pagerAdapter = MomentSquareAdapter(activity as BaseActivity, fragments,
                childFragmentManager)
        view!!.findViewById<ViewPager>(R.id.moment_square_viewpager).adapter = pagerAdapter
        view!!.findViewById<ViewPager>(R.id.moment_square_viewpager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            // Runs for swipes, title taps and programmatic currentItem changes alike, so the
            // follow-tab check covers every path to index 1.
            override fun onPageSelected(position: Int) {
                // 如果当前页面为关注，但是该用户为未登录，需要先让其登录
                if (position == 1) {
                    val needLoginService = ARouter.getInstance().build("/voice/needlogin/init").navigation() as NeedLoginService
                    if (needLoginService.needLogin(mActivity)) {
                        view!!.findViewById<ViewPager>(R.id.moment_square_viewpager).currentItem = 0
                    }
                }
            }

        })

        // Builds one title view per TITLES entry plus a single line indicator for the tab strip.
        val commonNavigator = CommonNavigator(mActivity)

        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return TITLES.size
            }

            override fun getTitleView(context: Context, position: Int): IPagerTitleView {
                val simplePagerTitleView = ScaleTransitionPagerTitleView(context)
                // 12dp of horizontal padding on each side of every title.
                simplePagerTitleView.setPadding(DensityUtils.dp2px(12f), 0, DensityUtils.dp2px(12f), 0)

                simplePagerTitleView.text = TITLES[position]
                simplePagerTitleView.textSize = 22f
                simplePagerTitleView.setNormalColor(Color.parseColor("#909090"))
                simplePagerTitleView.selectedColor = Color.parseColor("#FF4D7F")
                // Tapping a title selects the matching page; the page change listener then applies
                // the login check if that page is index 1.
                simplePagerTitleView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        view!!.findViewById<ViewPager>(R.id.moment_square_viewpager).currentItem = position
                    }
                })
                return simplePagerTitleView
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                val indicator = LinePagerIndicator(context)
                // MODE_EXACTLY draws the line at the fixed lineWidth of 15dp rather than at the
                // title's width.
                indicator.mode = LinePagerIndicator.MODE_EXACTLY
                indicator.yOffset = DensityUtils.DisplayUtils.dp2px(3f)
                indicator.setColors(Color.parseColor("#FF4D7F"))
                indicator.lineWidth = DensityUtils.DisplayUtils.dp2px(15f)
                indicator.lineHeight = DensityUtils.DisplayUtils.dp2px(3f)
                indicator.roundRadius = DensityUtils.DisplayUtils.dp2px(2f)
                return indicator
            }
        }
        view!!.findViewById<MagicIndicator>(R.id.moment_square_tab).navigator = commonNavigator
        // Forwards pager scroll and selection callbacks to the indicator, so the strip follows
        // swipes.
        ViewPagerHelper.bind(view!!.findViewById(R.id.moment_square_tab), view!!.findViewById(R.id.moment_square_viewpager))
        view!!.findViewById<TextView>(R.id.publish_moment).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val needLoginService = ARouter.getInstance().build("/voice/needlogin/init").navigation() as NeedLoginService
                // Returns without opening the create screen while login is still required.
                if (needLoginService.needLogin(mActivity)) {
                    return
                }
                // This request code comes back through onActivityResult, which here only passes it
                // to super.
                val requestCode = MineConstant.APIEXCEPTION_CODE_MOMENT_CREATE_COMPRESS_FAIL


                // The route is navigated only to obtain a fragment instance whose class name is
                // passed on. The host activity receives that name, an empty Bundle, the request
                // code and the title.
                BaseFragmentActivity.startForResultFromFragment(this@MomentSquareContainerFragment,
                        (ARouter.getInstance().build("/mine/MomentCreateFragment").navigation() as BaseFragment).javaClass.name,
                        Bundle(),
                        requestCode,
                        "发布动态")
            }
        })
        // Posted, so the first refresh runs after initView returns and the pager has had a chance
        // to add its pages. refreshFragment looks up those pages through childFragmentManager.
        rootView.post(object : Runnable {
            override fun run() {
                refreshFragment(MomentSquareRefreshEvent())
            }
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBusHelper.unRegister(this)
    }

    /**
     * Delivered on the main thread because the handler changes the pager.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun tabSwitch(event: MomentSquareTabSwitchEvent) {
        val index = event.index
        // Accepts only indexes from 0 up to, but not including, the adapter count; a missing
        // adapter counts as 0, so every index is ignored. For example, with 2 pages, index 2 or -1
        // does nothing.
        if (index >= 0 && index < (view!!.findViewById<ViewPager>(R.id.moment_square_viewpager).adapter?.count ?: 0)) {
            // Skips indexes that are already selected. A real change goes through onPageSelected,
            // which applies the login check for index 1.
            if (view!!.findViewById<ViewPager>(R.id.moment_square_viewpager).currentItem != index) {
                view!!.findViewById<ViewPager>(R.id.moment_square_viewpager).currentItem = index
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshFragment(event: MomentSquareRefreshEvent) {
        // The current pager index is used directly as a position in the child fragment list. Only
        // a SyMomentRecyclerFragment that is still added gets refreshView.
        val fragments = childFragmentManager.fragments ?: return
        val currentFragment = fragments[view!!.findViewById<ViewPager>(R.id.moment_square_viewpager).currentItem]
        if (currentFragment is SyMomentRecyclerFragment) {
            if (currentFragment.isAdded) {
                currentFragment.refreshView()
            }
        }

    }

    /**
     * Only delegates to super; the create screen's result gets no handling here.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Covers the case where this fragment becomes visible again while the follow tab is still
     * selected, for example after leaving it and coming back while logged out. It can be called
     * before the view exists, and then the check is skipped.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser && view != null) {
            //如果当前页面为关注，但是该用户为未登录，需要先让其登录
            if (view!!.findViewById<ViewPager>(R.id.moment_square_viewpager).currentItem == 1) {
                val needLoginService = ARouter.getInstance().build("/voice/needlogin/init").navigation() as NeedLoginService
                if (needLoginService.needLogin(mActivity)) {
                    view!!.findViewById<ViewPager>(R.id.moment_square_viewpager).currentItem = 0
                }
            }
        }
    }
}
