/*
 * Hosts the order list screen: a promotional banner above a row of image tabs, with one order page
 * per tab and pull-to-refresh over both. Once the fragment is first shown, the presenter is asked
 * for the tabs and the banner list, and it answers through showContent and showHomeFocus.
 * Pull-to-refresh and the error screen's retry both go through refreshView, which reloads whatever
 * is still missing or asks the current tab's page to reload. The visibility and pause flags are
 * set by lifecycle callbacks and read later by the banner timer and by exposure tracking.
 */
package com.draretec.voice.order.fragment

import android.content.Context
import android.graphics.Color
import android.support.v4.view.ViewPager
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout

import com.alibaba.android.arouter.facade.annotation.Route
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.draretec.voice.analytics.manager.UmengUtils
import com.draretec.voice.baselib.base.BaseMVPFragment
import com.draretec.voice.baselib.bean.HomeFocusBean
import com.draretec.voice.baselib.util.DensityUtils
import com.draretec.voice.baselib.util.ImageLoader
import com.draretec.voice.baselib.util.LogUtils2
import com.draretec.voice.voice.lib.widget.IconPagerTabView
import com.draretec.voice.baselib.widget.NoScrollViewPager
import com.draretec.voice.baselib.widget.StateLayout
import com.draretec.voice.common.widget.ClassicsHeader
import com.draretec.voice.order.R
import com.draretec.voice.voice.lib.adapter.HomeFocusBannerAdapter
import com.draretec.voice.order.adapter.OrderListPageAdapter
import com.draretec.voice.order.contact.OrderListContact
import com.draretec.voice.order.bean.OrderTitleTypeBean
import com.draretec.voice.order.presenter.OrderListPresenter

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import java.util.concurrent.TimeUnit

import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView

@Route(path = "/order/OrderListFragment")
class OrderListFragment : BaseMVPFragment<OrderListPresenter>(), OrderListContact.View {

    /**
     * Views are looked up lazily on first use, so none of these may be read before the root view
     * exists; initView is the earliest point they are used.
     */
    private val mPagerTab: MagicIndicator by lazy {
        findView(R.id.order_page_tab) as MagicIndicator
    }
    private val mBannerLayout: RelativeLayout by lazy {
        findView(R.id.order_banner) as RelativeLayout
    }
    private val mBanner: ViewPager by lazy {
        findView(R.id.header_banner) as ViewPager
    }
    private val mBannerDots: LinearLayout by lazy {
        findView(R.id.header_ll_dots) as LinearLayout
    }
    private val mBannerDotsBg: RelativeLayout by lazy {
        findView(R.id.header_ly_dots_bg) as RelativeLayout
    }
    private val mRefreshLayout: SmartRefreshLayout by lazy {
        findView(R.id.order_refreshLayout) as SmartRefreshLayout
    }

    private val mViewPager: NoScrollViewPager by lazy {
        findView(R.id.order_viewpager) as NoScrollViewPager
    }

    /**
     * Null until showContent receives a non-empty tab list; refreshView uses it to reach the
     * current page fragment.
     */
    private var pagerAdapter: OrderListPageAdapter? = null
    /**
     * Set between onPause and onResume; while true, banner page changes are not reported as
     * exposures.
     */
    private var isPause = false
    /**
     * Read by the banner timer, so the banner only auto-advances while this fragment is shown to
     * the user.
     */
    private var isShowToUser = false
    /**
     * Cached tab list; a non-empty list lets onLazyLoadOnce rebuild the pages without asking the
     * presenter again.
     */
    private val orderTypes = arrayListOf<OrderTitleTypeBean>()

    /**
     * One dot per banner item, in banner order; the item for position p is index p % size.
     */
    private val dotViews: ArrayList<ImageView> = arrayListOf()

    private var bannerDisposable: Disposable? = null

    /**
     * Title of the selected tab, first set to the first tab's title and then updated on each page
     * change.
     */
    var typeName: String = ""

    override fun provideLayout(): Int {
        return R.layout.fragment_order_list
    }

    /**
     * The presenter is attached before any request is made, and stateLayout must be assigned here
     * because the later show and error methods use it directly.
     */
    override fun initView(rootView: View) {
        mPresenter?.attachView(this)
        stateLayout = findView(R.id.order_list_loading) as StateLayout
        mRefreshLayout.setRefreshHeader(ClassicsHeader(context!!))
        mRefreshLayout.setHeaderHeight(60f)
        mRefreshLayout.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(it: RefreshLayout) {
                refreshView()
            }
        })
        stateLayout.setCallback(object : StateLayout.StateCallback {
            override fun onRetry() {
                refreshView()
            }
        })

    }

    /**
     * Runs once: cached tabs are rebuilt directly, otherwise tabs and banner are both requested.
     */
    override fun onLazyLoadOnce() {
        super.onLazyLoadOnce()
        if (orderTypes.isNotEmpty()) {
            showContent(orderTypes)
        } else {
            mPresenter?.getTab()
            mPresenter?.getHomeFocus()
        }
    }

    override fun onResume() {
        super.onResume()
        LogUtils2.e("onResume", isHidden.toString())
        isPause = false
    }

    override fun onPause() {
        super.onPause()
        isPause = true
    }

    override fun onDestroy() {
        bannerDisposable?.dispose()
        bannerDisposable = null
        super.onDestroy()
    }

    override fun onInvisibleToUser() {
        super.onInvisibleToUser()
        isShowToUser = false
    }

    override fun onVisibleToUser() {
        super.onVisibleToUser()
        isShowToUser = true
    }

    /**
     * The refresh header is always finished in every branch, so a failed or skipped reload never
     * leaves it spinning.
     */
    override fun refreshView() {
        super.refreshView()
        LogUtils2.e("refreshView")
        // Without tabs there are no pages to reload, so only the tab request is repeated.
        if (orderTypes.isEmpty()) {
            mPresenter?.getTab()
            mRefreshLayout.finishRefresh()
        } else {
            // The banner stays GONE until showHomeFocus gets a non-empty list, so a GONE banner
            // means it still needs loading.
            if (mBannerLayout.visibility == View.GONE) {
                mPresenter?.getHomeFocus()
            }
            // the tag is set once the tab pages have been built
            if (mPagerTab.tag == "true") {
                pagerAdapter?.let {
                    // Reloads only the page the user is looking at; other pages keep their data.
                    val orderList = it.getFragments()[mViewPager.currentItem] as OrderListPageFragment?
                    orderList?.getOrderList(false)
                    mRefreshLayout.finishRefresh()
                    return
                }
            }
            mRefreshLayout.finishRefresh()
        }
    }

    /**
     * Replaces the cached tabs instead of appending, so a repeated answer from the presenter does
     * not duplicate tabs.
     */
    override fun showContent(data: List<OrderTitleTypeBean>) {
        orderTypes.clear()
        orderTypes.addAll(data)
        if (orderTypes.isEmpty()) {
            // An empty answer shows the no-data state and leaves the previous pager and adapter in
            // place.
            stateLayout.showError(getString(R.string.order_list_data_null), StateLayout.Error.DATA_NULL)
        } else {
            pagerAdapter = OrderListPageAdapter(data, childFragmentManager, this)

            with(mViewPager)
            {
                adapter = pagerAdapter
                // Keeps one page on each side of the current one alive, so neighbouring tabs are
                // not rebuilt on each swipe.
                offscreenPageLimit = 1
                currentItem = 0
                mPagerTab.visibility = View.VISIBLE
                mPagerTab.tag="true"
            }
            // With a single tab the tab row is hidden, since there is nothing to switch to.
            if (data.size == 1) {
                mPagerTab.visibility = View.GONE
            } else {
                mPagerTab.visibility = View.VISIBLE
            }

            val commonNavigator = CommonNavigator(activity2)
            commonNavigator.adapter = object : CommonNavigatorAdapter() {
                override fun getCount(): Int {
                    return data.size
                }

                // Returning null draws no underline; the selected state comes from the tab images
                // instead.
                override fun getIndicator(context: Context): IPagerIndicator? = null

                // Each tab is a fixed 70 by 24 dp image button showing checkcover when selected
                // and nocheckcover otherwise, with base_default_image used for each.
                override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                    val tabView = IconPagerTabView(context)
                    val layoutContainer = tabView.findViewById<FrameLayout>(R.id.room_tab_layout)
                    val layoutParams = layoutContainer.layoutParams as LinearLayout.LayoutParams
                    layoutParams.width = DensityUtils.dp2px(70f)
                    layoutParams.height = DensityUtils.dp2px(24f)
                    layoutParams.leftMargin = DensityUtils.dp2px(7f)
                    layoutParams.rightMargin = DensityUtils.dp2px(8f)
                    val iconSelected = tabView.findViewById<ImageView>(R.id.iconSelected)
                    val icon = tabView.findViewById<ImageView>(R.id.icon)
                    ImageLoader.showImg(data[index].checkcover, iconSelected, R.drawable.base_default_image)
                    ImageLoader.showImg(data[index].nocheckcover, icon, R.drawable.base_default_image)
                    tabView.setOnClickListener { mViewPager.setCurrentItem(index) }
                    return tabView
                }

            }
            mPagerTab.navigator = commonNavigator
            // Binds the indicator to the pager so swiping moves the tab selection and tab clicks
            // move the pager.
            ViewPagerHelper.bind(mPagerTab, mViewPager)

            mViewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {

                override fun onPageScrollStateChanged(state: Int) {

                }

                override fun onPageSelected(position: Int) {
                    typeName=data[position].title
                }

                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

                }

            })
            typeName=data[0].title
        }
    }


    /**
     * An empty list returns early and keeps the banner as it was, so if it was never shown it
     * stays GONE and refreshView asks for it again.
     */
    override fun showHomeFocus(homeFocus: List<HomeFocusBean>) {
        if (homeFocus.isEmpty()) {
            return
        }
        mBannerLayout.visibility = View.VISIBLE
        val adapter = HomeFocusBannerAdapter(homeFocus, activity2)
        mBanner.adapter = adapter
        // Dots, the listener and the auto-advance timer are only set up when there is more than
        // one item; a single item is shown without any of them.
        if (homeFocus.isNotEmpty() && homeFocus.size > 1) {
            mBannerDots.visibility = View.VISIBLE
            mBannerDotsBg.visibility = View.VISIBLE
            // start far from the first page so the banner can be swiped both ways
            mBanner.currentItem = homeFocus.size * 200
            initDots(homeFocus)
            mBanner.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {
                }

                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                }

                override fun onPageSelected(position: Int) {
                    if (dotViews.isNotEmpty()) {
                        (0 until dotViews.size).forEach { i ->
                            if (i == position % homeFocus.size) {
                                dotViews[i].setBackgroundColor(Color.parseColor("#FFFFFF"))
                                // Exposure is only reported while resumed, so timer ticks or
                                // swipes that happen while paused are not counted.
                                if (!isPause) {
                                    val trackMap = hashMapOf<String, String>()
                                    trackMap["position"] = i.toString()
                                    trackMap["destination"] = homeFocus[i].jump
                                    trackMap["name"] = homeFocus[i].title
                                    // The event carries the item index, its jump destination and
                                    // its title under the key focusExposure.
                                    UmengUtils.onEvent(activity2, "focusExposure", trackMap)
                                }
                            } else {
                                dotViews[i].setBackgroundColor(Color.parseColor("#B3FFFFFF"))
                            }
                        }
                    }
                }
            })
            // Advances the banner one page every 5 seconds, only while the fragment is visible to
            // the user. A timer from an earlier call is disposed before a new one starts, and the
            // timer is disposed when the fragment is destroyed.
            bannerDisposable?.dispose()
            bannerDisposable = Observable.interval(5000, 5000, TimeUnit.MILLISECONDS)
                    .filter { isShowToUser }
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object :
                            io.reactivex.functions.Consumer<Long> {
                        override fun accept(t: Long?) {
                            // Moves one page forward; once the next index would pass the adapter's
                            // last index the banner jumps back to position 0.
                            val currentPosition = mBanner.currentItem + 1
                            when {
                                currentPosition > adapter.count - 1 -> mBanner.currentItem = 0
                                else -> mBanner.currentItem = currentPosition
                            }
                        }
                    })


        } else {
            mBannerDots.visibility = View.GONE
            mBannerDotsBg.visibility = View.GONE
        }
    }

    /**
     * Rebuilds the dot row from scratch, so calling it again for a new banner list leaves no old
     * dots behind.
     */
    private fun initDots(homeFocus: List<HomeFocusBean>) {
        dotViews.clear()
        mBannerDots.removeAllViews()
        (0 until homeFocus.size).forEach { index ->
            val view = ImageView(activity2)
            // The first dot starts highlighted, which matches the start position chosen in
            // showHomeFocus.
            if (index == 0) {
                view.setBackgroundColor(Color.parseColor("#FFFFFF"))
            } else {
                view.setBackgroundColor(Color.parseColor("#B3FFFFFF"))
            }
            // Each dot is a 4 by 1 dp bar with a 3 dp gap to its left.
            val layoutParams: LinearLayout.LayoutParams = LinearLayout.LayoutParams(DensityUtils.dp2px(4f), DensityUtils.dp2px(1f))
            layoutParams.setMargins(DensityUtils.dp2px(3f), 0, 0, 0)
            mBannerDots.addView(view, layoutParams)
            dotViews.add(view)
        }
    }

    /**
     * Only switches the state layout to its loading view.
     */
    override fun getChannelID() {
        stateLayout.showLoading()
    }

    override fun showStateContent() {
        stateLayout.showContent()
    }

    override fun showNoNetwork() {
        stateLayout.showError("", StateLayout.Error.NETWORK_UNAVILABLE)
    }

    /**
     * DATA_ERROR shows the data-error message; every other error value is shown as the no-data
     * state.
     */
    override fun showError(error: StateLayout.Error) {
        if (error == StateLayout.Error.DATA_ERROR) {
            stateLayout.showError(getString(R.string.order_list_data_error), StateLayout.Error.DATA_ERROR)

        } else {
            stateLayout.showError(getString(R.string.order_list_data_null), StateLayout.Error.DATA_NULL)

        }
    }

    /**
     * Ends any running refresh when visibility changes, in either direction, so the header never
     * stays open on a page the user has left or come back to.
     */
    override fun handleOnVisibilityChangedToUser(isVisibleToUser: Boolean) {
        mRefreshLayout.finishRefresh()
    }

    /** The pull header stays while refreshing; false ends it (the pages report through here too). */
    override fun showRefreshing(isShow: Boolean) {
        if (!isShow) mRefreshLayout.finishRefresh()
    }
}
