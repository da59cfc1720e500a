/*
 * Shows one page of the room list: a focus banner carousel, tabbed room pages and a rotating
 * notice bar, filled from presenter callbacks and from global socket messages. The presenter
 * reports back through showHomeFocus, the state methods and showStreamerHourTop or
 * showUnStreamerHourTop, and those last two are what start the notice bar. NoticeCallback is
 * registered in onLazyLoadOnce and removed in onDestroyView. It parses global messages and passes
 * them through a PublishSubject onto the main thread, where they are appended to topList,
 * floatList and danmakuList, which switcherNext drains in priority order. Two RxJava intervals,
 * one for banner paging and one for notice rotation, share intervalDisposables and only act while
 * isShowToUser is true.
 */
package com.draretec.voice.voice.lib.ui.fragment

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.support.design.widget.AppBarLayout
import android.support.v4.view.ViewPager
import android.text.Html
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextSwitcher
import android.widget.TextView
import android.widget.ViewSwitcher
import com.alibaba.android.arouter.launcher.ARouter
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.draretec.voice.baselib.base.BaseFragment
import com.draretec.voice.baselib.base.BaseFragmentActivity
import com.draretec.voice.baselib.base.BaseMVPFragment
import com.draretec.voice.baselib.bean.EventMessage
import com.draretec.voice.baselib.bean.HomeFocusBean
import com.draretec.voice.baselib.constants.EventCodes
import com.draretec.voice.baselib.provider.SPManager
import com.draretec.voice.baselib.util.DensityUtils as DisplayUtils
import com.draretec.voice.baselib.util.ImageLoader
import com.draretec.voice.baselib.util.LogUtils2 as LogUtils
import com.draretec.voice.baselib.util.ToastUtils2 as ToastUtils
import com.draretec.voice.voice.lib.widget.IconPagerTabView
import com.draretec.voice.baselib.widget.NoScrollViewPager as RoomNoScrollViewPage
import com.draretec.voice.baselib.widget.StateLayout
import com.draretec.voice.client.message.lib.ClientMessageManager
import com.draretec.voice.common.widget.ClassicsHeader
import com.draretec.voice.message.center.lib.bean.MessageBean
import com.draretec.voice.voice.lib.R
import com.draretec.voice.voice.lib.adapter.HomeFocusBannerAdapter
import com.draretec.voice.voice.lib.adapter.RoomHomePageAdapter
import com.draretec.voice.voice.lib.bean.HourTopUserBean
import com.draretec.voice.voice.lib.bean.RoomNoticeBean
import com.draretec.voice.voice.lib.bean.RoomTypeResult
import com.draretec.voice.voice.lib.ui.ChatRoomActivity
import com.draretec.voice.voice.lib.ui.contact.RoomListContact
import com.draretec.voice.voice.lib.ui.presenter.RoomListPresenter2
import com.draretec.voice.voice.lib.utils.RoomListReportUtils
import com.draretec.voice.voice.lib.widget.SyScrollTextView
import com.draretec.voice.voice.lib.widget.TwelveHourBoardLayout
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import org.greenrobot.eventbus.EventBus
import java.util.concurrent.TimeUnit
import com.draretec.voice.baselib.util.GsonUtils
import com.draretec.voice.baselib.util.LogUtils2
import com.draretec.voice.client.message.lib.callback.MessageCallback
import com.draretec.voice.client.message.lib.event.GlobalMsgType
import io.reactivex.subjects.PublishSubject

/**
 * setRoomType is expected to run before onLazyLoadOnce, because that is when roomTypeList decides
 * between building tabs and showing the data-null error.
 */
class RoomListFragment : BaseMVPFragment<RoomListPresenter2>(), RoomListContact.View {

    /**
     * Each of these views is found through view!! on first access and then cached by lazy, so the
     * first access must come after the fragment's view exists, or view!! throws.
     */
    private val header_banner: ViewPager by lazy { view!!.findViewById<ViewPager>(R.id.header_banner) }
    private val room_page_tab: MagicIndicator by lazy { view!!.findViewById<MagicIndicator>(R.id.room_page_tab) }
    private val room_viewpager: RoomNoScrollViewPage by lazy { view!!.findViewById<RoomNoScrollViewPage>(R.id.room_viewpager) }

    private val header_ll_dots: LinearLayout by lazy { view!!.findViewById<LinearLayout>(R.id.header_ll_dots) }
    private val header_ly_dots_bg: RelativeLayout by lazy { view!!.findViewById<RelativeLayout>(R.id.header_ly_dots_bg) }
    private val room_refreshLayout: SmartRefreshLayout by lazy { view!!.findViewById<SmartRefreshLayout>(R.id.room_refreshLayout) }

    private val room_page_tv_switcher: TextSwitcher by lazy { view!!.findViewById<TextSwitcher>(R.id.room_page_tv_switcher) }
    private val room_page_iv_notice_bg: ImageView by lazy { view!!.findViewById<ImageView>(R.id.room_page_iv_notice_bg) }
    private val mainAppBarLayout: AppBarLayout by lazy { view!!.findViewById<AppBarLayout>(R.id.main_appbar) }
    private val room_page_notice_layout: RelativeLayout by lazy { view!!.findViewById<RelativeLayout>(R.id.room_page_notice_layout) }
    private val room_page_board_layout: TwelveHourBoardLayout by lazy { view!!.findViewById<TwelveHourBoardLayout>(R.id.room_page_board_layout) }
    private val room_banner: RelativeLayout by lazy { view!!.findViewById<RelativeLayout>(R.id.room_banner) }

    /**
     * Set in onResume and cleared in onPause; only used to suppress banner exposure reports while
     * the fragment is paused.
     */
    private var isPause: Boolean = false
    /**
     * The notice now in the switcher. The click handler branches on its noticeType, and
     * switcherNext checks it so it does not re-set the square prompt while one is already shown.
     */
    private var currentShowNoticeBean: RoomNoticeBean? = null

    private var marqueeText: SyScrollTextView? = null

    /**
     * Set to true by initTextSwitcher when the saved "channel" setting lists this roomListType;
     * nothing in this class sets it back to false.
     */
    private var isShowSwitcher = false
    /**
     * Toggled by onVisibleToUser and onInvisibleToUser. Both intervals filter on it, so ticks that
     * fire while the page is hidden are dropped rather than delivered later.
     */
    private var isShowToUser = false
    /**
     * Set in initView; otherwise only written to the log in setUserVisibleHint.
     */
    private var inited = false

    private var fragmentAdapter: RoomHomePageAdapter? = null

    /**
     * Comes from setRoomType or from restored state. Null or empty makes onLazyLoadOnce show the
     * data-null error and makes refreshView delegate to roomHomeFragment.
     */
    private var roomTypeList: ArrayList<RoomTypeResult>? = null

    /**
     * Used by goOrderView and by the no-tabs branch of refreshView; while it is null both do
     * nothing.
     */
    var roomHomeFragment: RoomHomeFragment? = null

    /**
     * One indicator bar per banner item, rebuilt by initDots and recoloured on page selection.
     */
    private val dotsList = ArrayList<ImageView>()
    /**
     * Hour-top notices (type 1) cycled by switcherNext without being removed; showStreamerHourTop
     * appends to it and a socket "hourTop" message replaces it.
     */
    private var topList: ArrayList<RoomNoticeBean> = ArrayList()
    /**
     * Event notices of types 2, 3, 4 and 6 from the socket, each removed from the front when
     * shown.
     */
    private var floatList: ArrayList<RoomNoticeBean> = ArrayList()
    /**
     * Holds the single type-0 placeholder added in initView. switcherNext reads squareList[0]
     * unconditionally, so this list must never be empty when the switcher runs.
     */
    private var squareList: ArrayList<RoomNoticeBean> = ArrayList()
    /**
     * Global danmaku notices (type 5), the highest priority in switcherNext and consumed from the
     * front.
     */
    private var danmakuList: ArrayList<RoomNoticeBean> = ArrayList()

    /**
     * Id of this list page: sent to getHomeFocus, saved across recreation and matched against the
     * "channel" setting.
     */
    var roomListType = 1

    /**
     * Name of the selected tab, set to the first tab in initRoomTabs and updated on every page
     * selection.
     */
    var typeName = ""

    /**
     * Index into the first three topList entries for the hour-top rotation; -1 means none has been
     * shown yet.
     */
    private var currentTopPosition = -1

    /**
     * Holds both interval subscriptions. clear() in onDestroyView disposes them but leaves the
     * container usable if the view is created again.
     */
    private val intervalDisposables = CompositeDisposable()

    /**
     * Built together with the fragment; its init block subscribes to its subject at once, before
     * it is registered with ClientMessageManager.
     */
    private val noticeCallback = NoticeCallback(this)

    /**
     * Saves the tab data and page type so a recreated fragment, which does not get setRoomType
     * again, can rebuild its tabs from onViewCreated.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("roomListType", roomListType)
        outState.putParcelableArrayList("roomType", roomTypeList)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The restore runs ahead of super.onViewCreated, so roomListType and roomTypeList already
        // hold the saved values when the base class continues.
        if (null != savedInstanceState) {
            if (savedInstanceState.containsKey("roomListType")) {
                roomListType = savedInstanceState.getInt("roomListType")
            }
            if (savedInstanceState.containsKey("roomType")) {
                roomTypeList = savedInstanceState.getParcelableArrayList<RoomTypeResult>("roomType")
            }
        }
        super.onViewCreated(view, savedInstanceState)
    }

    override fun initView(rootView: View) {
        inited = true
        // Attaches this view to the presenter before any request is made, since onLazyLoadOnce
        // calls the presenter right after.
        mPresenter?.attachView(this)
        stateLayout = view!!.findViewById(R.id.room_list_loading)
        // Pull-to-refresh and the state layout's retry both go through refreshView.
        room_refreshLayout.run {
            setRefreshHeader(ClassicsHeader(this@RoomListFragment.context!!))
            setHeaderHeight(60f)
            setOnRefreshListener {
                refreshView()
            }
        }
        stateLayout.setCallback(object : StateLayout.StateCallback {
            override fun onRetry() {
                refreshView()
            }
        })
        // Seeds squareList with a type-0 notice carrying an empty MessageBean. This is the
        // fallback that switcherNext shows when there is nothing else, so it has to be added
        // before the switcher starts.
        val messageBean = MessageBean()
        val roomNoticeBean = RoomNoticeBean(messageBean, 0)
        squareList.add(roomNoticeBean)

        // Clicks act on the notice shown at that moment. Type 0 posts the moment-square event,
        // type 1 opens the hour-top page in the host activity, and every other type tries to join
        // the channel carried in the message.
        room_page_notice_layout.setOnClickListener {
            currentShowNoticeBean?.let {
                when (it.noticeType) {
                    0 -> {
                        EventBus.getDefault().post(EventMessage(EventCodes.EventCode.showMomentSquare()))
                    }
                    1 -> {
                        // If ARouter returns null or something that is not a BaseFragment, the
                        // click does nothing. Otherwise only the fragment's class name is passed
                        // on, with an empty argument bundle.
                        val fragment = ARouter.getInstance().build("/voice/TwelveHourTopFragment").navigation() as? BaseFragment
                        if (null != fragment) {
                            val args = Bundle()
                            BaseFragmentActivity.startWithArguments(mActivity, fragment.javaClass.name, args)
                        }
                    }
                    else -> {
                        // A channel that is null, empty or "0" counts as the user not being in any
                        // room, so a toast is shown instead of opening the chat room.
                        if (null != currentShowNoticeBean!!.messageBean.channel && "" != currentShowNoticeBean!!.messageBean.channel && "0" != currentShowNoticeBean!!.messageBean.channel) {
                            val channel = currentShowNoticeBean!!.messageBean.channel
                            ChatRoomActivity.load(channel!!, "mian_notice")
                        } else {
                            ToastUtils.show("该用户并不在房间中哦～")
                        }
                    }
                }
            }
        }
    }

    /**
     * Runs once. It builds the tabs if roomTypeList has data and otherwise shows the data-null
     * error, and in either case it requests banner, room alert and hour-top data and registers the
     * socket callback. The hour-top reply is what later calls initTextSwitcher.
     */
    override fun onLazyLoadOnce() {
        super.onLazyLoadOnce()
        LogUtils.log("onLazyLoadOnce $this")
        roomTypeList?.takeIf { it.isNotEmpty() }?.apply {
            initRoomTabs(this)
            Log.e("RoomListFragment", roomTypeList.toString())
        } ?: run {
            val errString = getString(R.string.room_list_data_null)
            stateLayout.showError(errString, StateLayout.Error.DATA_NULL)
        }
        mPresenter?.getHomeFocus(this.roomListType)

        mPresenter?.getRoomAlert()

        mPresenter?.getStreamerHourTop()
        ClientMessageManager.addCallback(noticeCallback)
    }

    override fun onInvisibleToUser() {
        super.onInvisibleToUser()
        LogUtils.debug("initTextSwitcher--" + roomListType, "onInvisibleToUser")
        // Pauses both intervals through their filters; the Rx subscriptions themselves stay alive.
        isShowToUser = false
    }

    override fun onVisibleToUser() {
        super.onVisibleToUser()
        LogUtils.debug("initTextSwitcher--" + roomListType, "onVisibleToUser")
        // Resumes the banner and notice rotations on their next tick.
        isShowToUser = true
    }

    @SuppressLint("CheckResult")
    private fun initTextSwitcher() {
        val channelNotic = SPManager.getKeyValue("channel", "")
        if (channelNotic.isNotEmpty()) {
            if (channelNotic.contains(",")) {
                val split = channelNotic.split(",")
                if (split.contains(roomListType.toString())) {
                    isShowSwitcher = true
                }
            } else {
                if (channelNotic == roomListType.toString()) {
                    isShowSwitcher = true
                }
            }
        }
        if (isShowSwitcher) {
            // The factory supplies the switcher's child views: single-line, white, 12sp
            // SyScrollTextViews using marquee ellipsizing.
            room_page_tv_switcher.setFactory(object : ViewSwitcher.ViewFactory {
                override fun makeView(): View {
                    val t = SyScrollTextView(context!!)
                    marqueeText = t
                    val params = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
                    t.setLayoutParams(params)
                    t.setGravity(Gravity.CENTER_VERTICAL)
                    t.setEllipsize(TextUtils.TruncateAt.MARQUEE)
                    t.setSingleLine(true)
                    t.setTextColor(Color.WHITE)
                    t.setTextSize(12f)
                    return t
                }
            })

            room_page_tv_switcher.setInAnimation(context, R.anim.sy_anim_notice_show)
            room_page_tv_switcher.setOutAnimation(context, R.anim.sy_anim_notice_hide)

            // Shows the first notice at once. The interval then fires every 6 seconds, with the
            // first tick 6 seconds in, and each tick stops the current scroll before advancing.
            switcherNext()

            intervalDisposables.add(Observable.interval(6, 6, TimeUnit.SECONDS)
                    .filter {
                        return@filter isShowToUser
                    }
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe {
                        LogUtils.debug("initTextSwitcher--" + roomListType, "$it")
                        pauseSwitcherScroll()
                        switcherNext()
                    })

            // The notice layout's visibility also gates onGlobalMessageReceived, so while it is
            // GONE, incoming global messages are discarded rather than queued.
            room_page_notice_layout.setVisibility(View.VISIBLE)
        } else {
            room_page_notice_layout.setVisibility(View.GONE)
        }
    }

    /**
     * Priority is danmaku first, then event notices, then the hour top, then the square prompt.
     * The first two remove the item they show. The hour-top branch needs at least 3 entries and
     * steps the position -1→0→1→2→0, because any value above 2 wraps back to 0. The square prompt
     * is only set when the current notice is not already type 0.
     */
    private fun switcherNext() {
        //弹幕
        if (danmakuList.isNotEmpty()) {
            val roomNoticeBean = danmakuList.removeAt(0)
            room_page_board_layout.visibility = View.GONE
            setDanmakuText(roomNoticeBean)
        } else if (floatList.isNotEmpty()) {
            val roomNoticeBean = floatList.removeAt(0)
            room_page_board_layout.visibility = View.GONE
            setFloatText(roomNoticeBean)
        } else if (topList.isNotEmpty() && topList.size >= 3) { //小时榜
            currentTopPosition += 1;
            if (currentTopPosition == -1 || currentTopPosition > 2) {
                currentTopPosition = 0;
            }
            val roomNoticeBean = topList.get(currentTopPosition)
            // The board layout gets the whole list each time, while the switcher text shows only
            // the entry at currentTopPosition.
            room_page_board_layout.setData(topList)
            setHourTopText(roomNoticeBean, currentTopPosition)
        } else {
            if (currentShowNoticeBean == null || currentShowNoticeBean!!.noticeType != 0) {
                room_page_board_layout.visibility = View.GONE
                val roomNoticeBean = squareList[0]
                setSquareText(roomNoticeBean)
            }
        }

        // A scroll is always scheduled, including when the square branch changed nothing.
        starSwitcherScroll()
    }

    private fun starSwitcherScroll() {
        if (room_page_tv_switcher.currentView is SyScrollTextView) {
            // Handler() binds to the calling thread's looper. After 1500 ms the runnable casts
            // whatever view is current at that moment and starts its scroll.
            Handler().postDelayed({
                val currentView = room_page_tv_switcher.currentView as SyScrollTextView
                currentView.startScroll()
            }, 1500)
        }
    }

    /**
     * Pausing and then stopping the outgoing view's scroll keeps it from still moving during the
     * switch animation.
     */
    private fun pauseSwitcherScroll() {
        if (room_page_tv_switcher.currentView is SyScrollTextView) {
            val currentView = room_page_tv_switcher.currentView as SyScrollTextView
            currentView.pauseScroll()
            currentView.stopScroll()
        }
    }

    /**
     * Uses the "day_pic" icon, falling back to the hour-board drawable. This kind gets a 100dp
     * right margin, where the other kinds use 36dp. Positions 0 and 1 pick the first two rank
     * numerals, and any other position picks the third.
     */
    private fun setHourTopText(notice: RoomNoticeBean, position: Int) {
        val iconStr = SPManager.getKeyValue("day_pic")
        ImageLoader.showCircleOrRoundedImg(iconStr, room_page_iv_notice_bg, DisplayUtils.dp2px(4f), R.drawable.sy_icon_room_notice_hour_bg)
        var paiMing = ""
        when (position) {
            0 -> paiMing = "一"
            1 -> paiMing = "二"
            else -> paiMing = "三"
        }

        val params = room_page_tv_switcher.layoutParams as RelativeLayout.LayoutParams
        params.rightMargin = DisplayUtils.dp2px(100f)
        room_page_tv_switcher.layoutParams = params

        currentShowNoticeBean = notice
        var nameStr = notice.messageBean?.user?.username ?: ""
        // Names longer than 6 characters are cut to their first 5 characters plus "...". An
        // 8-character name therefore shows 5 characters and the ellipsis, while a 6-character name
        // is kept whole.
        if (nameStr.length > 6) {
            nameStr = nameStr.substring(0, 5) + "..."
        }
        var textStr = "<font color='#FFF350' >${nameStr}</font><font color='#ffffff' >勇夺主播小时榜第</font><font color='#fffffff' >${paiMing}</font>名";
        room_page_tv_switcher.setText(Html.fromHtml(textStr))

    }

    /**
     * The square prompt is fixed text; only the icon from "square_pic" and the 36dp margin vary.
     */
    private fun setSquareText(notice: RoomNoticeBean) {
        val iconStr = SPManager.getKeyValue("square_pic")
        ImageLoader.showCircleOrRoundedImg(iconStr, room_page_iv_notice_bg, DisplayUtils.dp2px(4f), R.drawable.sy_icon_room_notice_square_bg)

        val params = room_page_tv_switcher.layoutParams as RelativeLayout.LayoutParams
        params.rightMargin = DisplayUtils.dp2px(36f)
        room_page_tv_switcher.layoutParams = params

        currentShowNoticeBean = notice
        room_page_tv_switcher.setText("又有新的动态哦～去看看大家在干嘛～")
    }

    /**
     * Builds the event text from the notice type. Type 2 shows the gift price, or 0 if it is
     * missing. Types 3 and 6 show the gift name, or an empty string. Type 4 shows sender, receiver
     * and gift. For any other type the icon, margin and currentShowNoticeBean are updated but the
     * text stays as it was.
     */
    private fun setFloatText(notice: RoomNoticeBean) {
        val iconStr = SPManager.getKeyValue("all_pic")
        ImageLoader.showCircleOrRoundedImg(iconStr, room_page_iv_notice_bg, DisplayUtils.dp2px(4f), R.drawable.sy_icon_room_notice_bg)

        val params = room_page_tv_switcher.layoutParams as RelativeLayout.LayoutParams
        params.rightMargin = DisplayUtils.dp2px(36f)
        room_page_tv_switcher.layoutParams = params

        currentShowNoticeBean = notice
        var nameStr = notice.messageBean?.user?.username ?: ""
        if (nameStr.length > 6) {
            nameStr = nameStr.substring(0, 5) + "..."
        }

        var textStr: String = ""
        if (notice.noticeType == 2) {

            val fanpaiStr = notice?.messageBean?.gift?.price ?: 0;
            textStr = "恭喜<font color='#FFF350' >$nameStr</font><font color='#ffffff' >在砸蛋中获取</font>开出价值<font color='#fffc63' >${fanpaiStr}</font>蜜豆的礼物～"

            room_page_tv_switcher.setText(Html.fromHtml(textStr))
        } else if (notice.noticeType == 3) {

            val fanpaiStr = notice?.messageBean?.gift?.name ?: "";
            textStr = "恭喜<font color='#FFF350' >$nameStr</font><font color='#ffffff' >在采蜜中获取</font>中得到<font color='#fffc63' >${fanpaiStr}</font>～"

            room_page_tv_switcher.setText(Html.fromHtml(textStr))
        } else if (notice.noticeType == 4) {

            val fanpaiStr = notice?.messageBean?.gift?.name ?: "";
            // The receiver name is shortened by the same rule as the sender: over 6 characters
            // becomes 5 plus "...".
            var receiverNameStr = notice.messageBean.receiver?.username ?: ""
            if (receiverNameStr.length > 6) {
                receiverNameStr = receiverNameStr.substring(0, 5) + "..."
            }
            textStr = "<font color='#FFF350' >$nameStr</font>送给<font color='#FFF350' >$receiverNameStr</font>${fanpaiStr}～"

            room_page_tv_switcher.setText(Html.fromHtml(textStr))

        } else if (notice.noticeType == 6) {
            val fanpaiStr = notice?.messageBean?.gift?.name ?: "";
            textStr = "恭喜<font color='#FFF350' >$nameStr</font><font color='#ffffff' >在大转盘中获取</font>中得到<font color='#fffc63' >${fanpaiStr}</font>～"

            room_page_tv_switcher.setText(Html.fromHtml(textStr))
        }

    }

    /**
     * Shows the sender name and the message body. Neither has a fallback, so a missing name or
     * message is rendered as the text "null" by string templating and concatenation.
     */
    private fun setDanmakuText(notice: RoomNoticeBean) {
        val iconStr = SPManager.getKeyValue("barrage_pic")
        ImageLoader.showCircleOrRoundedImg(iconStr, room_page_iv_notice_bg, DisplayUtils.dp2px(4f), R.drawable.sy_icon_room_notice_danmaku_bg)

        val params = room_page_tv_switcher.layoutParams as RelativeLayout.LayoutParams
        params.rightMargin = DisplayUtils.dp2px(36f)
        room_page_tv_switcher.layoutParams = params

        currentShowNoticeBean = notice
        val nameStr = notice.messageBean?.user?.username
        val msgStr = notice.messageBean?.msg?.msg
        val textStr = "<font color='#FFF350' >$nameStr: </font><font color='#ffffff' >" + msgStr + "</font>"
        room_page_tv_switcher.setText(Html.fromHtml(textStr))
    }

    override fun provideLayout(): Int {
        return R.layout.fragment_room_list
    }

    /**
     * Stops both intervals and unregisters the socket callback before the base class tears down
     * the view.
     */
    override fun onDestroyView() {
        intervalDisposables.clear()
        ClientMessageManager.removeCallback(noticeCallback)
        super.onDestroyView()
        Log.e("RoomListFragment", "onDestroyView")
    }

    override fun onResume() {
        super.onResume()
        LogUtils.debug("onResume", "$isHidden")
        isPause = false
    }

    override fun onPause() {
        super.onPause()
        isPause = true
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        LogUtils.debug("onHiddenChanged", "$hidden")
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        LogUtils.debug("setUserVisibleHint", "${isVisibleToUser}-----${inited}")
    }


    /**
     * An empty list returns early and leaves the banner as it was. With more than one item, dots
     * are built, a page listener recolours them and a 5-second interval advances the pager. A
     * single item hides the dots and adds neither the listener nor the interval.
     */
    override fun showHomeFocus(homeFocus: List<HomeFocusBean>) {
        if (homeFocus.isEmpty()) return
        room_banner.visibility = View.VISIBLE
        val pagerAdapter = HomeFocusBannerAdapter(homeFocus, mActivity)
        header_banner.adapter = pagerAdapter
        if (homeFocus.isNotEmpty() && homeFocus.size > 1) {
            header_ll_dots.visibility = View.VISIBLE
            header_ly_dots_bg.visibility = View.VISIBLE
            // Starting at size * 200 keeps position % size at 0. For example, 3 items start at
            // 600, so the first dot built white by initDots matches the first page.
            header_banner.currentItem = homeFocus.size * 200
            initDots(homeFocus)
            header_banner.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(p0: Int) {
                }

                override fun onPageScrolled(p0: Int, p1: Float, p2: Int) {
                }

                // The selected dot is position % size. With 3 items, position 601 lights dot 1 and
                // dims the others. An exposure report is sent for that item only when the fragment
                // is not paused.
                override fun onPageSelected(position: Int) {
                    if (dotsList != null && dotsList.isNotEmpty()) {
                        for (i in dotsList.indices) {
                            if (i == position % homeFocus.size) {//判断坐标
                                dotsList[i].setBackgroundColor(Color.parseColor("#FFFFFF"))//选中了该坐标
                                if (!isPause) RoomListReportUtils.homeFocusExposure(mActivity, "focusExposure", homeFocus[i], i)
                            } else {
                                dotsList[i].setBackgroundColor(Color.parseColor("#B3FFFFFF"))//没选中该坐标
                            }
                        }
                    }
                }

            })

            // Moves one page every 5 seconds while visible. Moving past the adapter's last index
            // jumps back to page 0.
            intervalDisposables.add(Observable.interval(5000, 5000, TimeUnit.MILLISECONDS)
                    .filter {

                        return@filter isShowToUser
                    }
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe {
                        LogUtils.debug("initTextSwitcher-banner-" + roomListType, "$it")
                        val nextPage = header_banner.currentItem + 1
                        if (nextPage > pagerAdapter.count - 1) {
                            header_banner.setCurrentItem(0)
                        } else {
                            header_banner.setCurrentItem(nextPage)
                        }

                    })

        } else {
            header_ll_dots.visibility = View.GONE
            header_ly_dots_bg.visibility = View.GONE
        }
    }

    /**
     * Builds one 4dp×1dp bar per banner item with a 3dp left margin. The first is solid white and
     * the rest semi-transparent white, matching the starting page.
     */
    private fun initDots(banners: List<HomeFocusBean>) {
        dotsList.clear()
        header_ll_dots.removeAllViews()
        for (index in banners.indices) {
            val view = ImageView(mActivity)
            if (index == 0) {
                view.setBackgroundColor(Color.parseColor("#FFFFFF"))
            } else {
                view.setBackgroundColor(Color.parseColor("#B3FFFFFF"))
            }
            val params = LinearLayout.LayoutParams(DisplayUtils.dp2px(4f), DisplayUtils.dp2px(1f))
            params.setMargins(DisplayUtils.dp2px(3f), 0, 0, 0)
            header_ll_dots.addView(view, params)
            dotsList.add(view)
        }
    }


    /**
     * Stores the data only if it is non-empty, so an empty list keeps the previous roomTypeList
     * while still updating the type. The cast requires the caller to pass a java.util.ArrayList;
     * any other List implementation throws ClassCastException.
     */
    fun setRoomType(data: List<RoomTypeResult>, type: Int) {
        if (data.isNotEmpty()) {
            roomTypeList = data as java.util.ArrayList<RoomTypeResult>
        }
        this.roomListType = type
    }

    /**
     * Builds the pager adapter on childFragmentManager, starting at page 0. The tab tag is set to
     * "true", which refreshView checks. A single tab hides the indicator and gives the notice
     * layout an 8dp bottom margin instead. data must be non-empty, since data[0] is read at the
     * end.
     */
    private fun initRoomTabs(data: List<RoomTypeResult>) {
        // In onLazyLoadOnce, data is roomTypeList itself, so the !! here matches the non-empty
        // check made there.
        Log.e("RoomListFragment", "setRoomType123---" + this.roomListType + "----" + roomTypeList!!.size)
        fragmentAdapter = RoomHomePageAdapter(data, childFragmentManager, this)
        room_viewpager.adapter = fragmentAdapter
        room_viewpager.offscreenPageLimit = 1
        room_viewpager.currentItem = 0
        room_page_tab.visibility = View.VISIBLE
        room_page_tab.tag = "true"
        if (data.size == 1) {
            room_page_tab.visibility = View.GONE
            // Assumes the notice layout sits in a LinearLayout; other parent params would make
            // this cast throw.
            val params = room_page_notice_layout.layoutParams as LinearLayout.LayoutParams
            params.bottomMargin = DisplayUtils.dp2px(8f)
            room_page_notice_layout.layoutParams = params
        } else {
            room_page_tab.visibility = View.VISIBLE
        }
        val navigator = CommonNavigator(mActivity)
        navigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return data.size
            }

            override fun getTitleView(context: Context, i: Int): IPagerTitleView {
                val view: IconPagerTabView = IconPagerTabView(context)

                val roomTabLayout = view.findViewById<FrameLayout>(R.id.room_tab_layout)
                // The tab's margins are changed on its existing LinearLayout params without
                // reassigning them, so they apply when the view is first laid out.
                val params = roomTabLayout.layoutParams as LinearLayout.LayoutParams
                params.leftMargin = DisplayUtils.dp2px(7f)
                params.rightMargin = DisplayUtils.dp2px(8f)

                view.findViewById<TextView>(R.id.text).text = data[i].name
                val icon = data[i].icon
                ImageLoader.showImg(icon, view.findViewById<ImageView>(R.id.icon), R.drawable.base_default_image)

                val iconChecked = data[i].iconChecked
                ImageLoader.showImg(iconChecked, view.findViewById<ImageView>(R.id.iconSelected), R.drawable.base_default_image)

                // Tapping a title switches the pager directly, and ViewPagerHelper.bind keeps the
                // indicator in step with swipes.
                view.setOnClickListener {
                    room_viewpager.setCurrentItem(i)
                }
                return view
            }

            // Returning null means no indicator is drawn; icon and iconSelected carry the selected
            // look instead.
            override fun getIndicator(context: Context): IPagerIndicator? {
                return null
            }
        }

        room_page_tab.navigator = navigator
        ViewPagerHelper.bind(room_page_tab, room_viewpager)
        room_viewpager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(p0: Int, p1: Float, p2: Int) {
            }

            override fun onPageSelected(index: Int) {
                typeName = data[index].name
            }
        })

        // 默认选中第一个标签项
        typeName = data[0].name
    }

    /**
     * Passes the request on to roomHomeFragment; does nothing while it is null.
     */
    fun goOrderView() {
        roomHomeFragment?.refreshRoomHomeFragment()
    }

    override fun loading() {
        stateLayout.showLoading()
    }

    override fun showContent() {
        stateLayout.showContent()
    }

    override fun errorNoNet() {
        stateLayout.showError("", StateLayout.Error.NETWORK_UNAVILABLE)
    }

    /**
     * DATA_ERROR gets the data-error message, and any other Error value is shown as data-null.
     */
    override fun errorNoData(error: StateLayout.Error) {
        if (error == StateLayout.Error.DATA_ERROR) {
            val failString = getString(R.string.room_list_data_error)
            stateLayout.showError(failString, StateLayout.Error.DATA_ERROR)
        } else {
            val failString = getString(R.string.room_list_data_null)
            stateLayout.showError(failString, StateLayout.Error.DATA_NULL)
        }
    }

    /**
     * isShow is ignored; every call ends the pull-to-refresh animation.
     */
    override fun showRefreshing(isShow: Boolean) {
        room_refreshLayout.finishRefresh()
    }


    /**
     * With tabs, the banner is requested again only if it never became visible. When tabs are
     * built and the adapter exists, the current page's getRoomList(false) is called and the method
     * returns before finishRefresh. The element at currentItem must be a
     * RoomListSinglePageFragment, or the cast throws. Without tabs, roomHomeFragment refreshes and
     * the header is closed at once.
     */
    override fun refreshView() {
        super.refreshView()
        LogUtils.debug("refreshView")
        if (roomTypeList != null && roomTypeList!!.isNotEmpty()) {
            if (room_banner.visibility == View.GONE) {
                //拿首页轮播数据
                mPresenter?.getHomeFocus(this.roomListType)
            }
            if (room_page_tab.tag == "true") {
                fragmentAdapter?.let {
                    val fragment = it.fragments[room_viewpager.currentItem] as RoomListSinglePageFragment?
                    fragment?.getRoomList(false)
                    return
                }
            }
            room_refreshLayout.finishRefresh()
        } else {
            roomHomeFragment?.apply {
                this.refresh()
            }
            room_refreshLayout.finishRefresh()
        }

    }


    /**
     * Appends each ranked user as a type-1 notice rather than replacing topList, then starts the
     * notice bar.
     */
    override fun showStreamerHourTop(hourTopUserBean: HourTopUserBean) {
        if (hourTopUserBean.list.isNotEmpty()) {
            for (bean in hourTopUserBean.list) {
                val messageBean = MessageBean(user = bean)
                val roomNoticeBean = RoomNoticeBean(messageBean, 1)
                topList.add(roomNoticeBean)
            }

        }
        initTextSwitcher()

    }

    /**
     * Starts the notice bar even without hour-top data; switcherNext then skips the hour-top
     * branch until topList has at least 3 entries.
     */
    override fun showUnStreamerHourTop() {
        initTextSwitcher()
    }

    /**
     * Holds the fragment strongly. Global messages enter through onGlobalMessageReceived, are
     * pushed into subject, and reach MessageConsumer on the Android main thread, where the
     * fragment's notice lists are changed. This is the same thread on which the notice interval
     * calls switcherNext.
     */
    class NoticeCallback(private val roomListFragment: RoomListFragment) : MessageCallback {

        private val subject : PublishSubject<MessageBean> = PublishSubject.create()

        /**
         * Maps socket actions to notice types: sendWin→2, sendBeeWin→3, sendGift→4,
         * sendGlobalDanmaku→5, sendTurnWin→6. "hourTop" with extra.type 5 replaces topList.
         * "sendMessage" and unknown actions are ignored.
         */
        private class MessageConsumer(private val noticeCallback: NoticeCallback) : io.reactivex.functions.Consumer<MessageBean> {
            override fun accept(t: MessageBean) {
                handleMessage(t)
            }

            fun handleMessage(t: MessageBean) {
                LogUtils2.b(*arrayOf<Any>("NoticeCallback", "socket message  ${t} "))
                when (t.action) {
                    "hourTop" -> {
                        if (t.extra != null && t.extra?.type == 5 ) {
                            try {
                                // A null payload, unparsable JSON or a null list throws inside the
                                // try and is only printed, leaving topList unchanged. topList is
                                // cleared only when the new list is non-empty, so an empty ranking
                                // keeps the old entries. currentTopPosition is not reset.
                                val data = t.extra?.data!!
                                LogUtils2.b(*arrayOf<Any>("NoticeCallback", "hourTop--  ${data} "))
                                if (data.isNotEmpty()) {
                                    val bean = GsonUtils.instance.jsonToBean(data, HourTopUserBean::class.java)
                                    LogUtils2.b(*arrayOf<Any>("NoticeCallback", "hourTop--  ${bean}"))
                                    var list = bean?.list!!
                                    if (list.isNotEmpty()) {
                                        noticeCallback.roomListFragment.topList.clear()
                                        for (item in bean!!.list) {
                                            val itemBean = MessageBean(user = item)
                                            val noticeBean = RoomNoticeBean(itemBean, 1)
                                            noticeCallback.roomListFragment.topList.add(noticeBean)
                                        }
                                    }
                                }
                            } catch (e: Exception) {
                               e.printStackTrace()
                            }
                        }
                    }
                    "sendWin" -> {
                        noticeCallback.roomListFragment.floatList.add(RoomNoticeBean(t, 2))
                    }
                    "sendBeeWin" -> {
                        noticeCallback.roomListFragment.floatList.add(RoomNoticeBean(t, 3))
                    }
                    "sendMessage" -> {
                        // room messages are not added to any notice list
                    }
                    "sendGift" -> {
                        noticeCallback.roomListFragment.floatList.add(RoomNoticeBean(t, 4))
                    }
                    "sendGlobalDanmaku" -> {    //  弹幕
                        noticeCallback.roomListFragment.danmakuList.add(RoomNoticeBean(t, 5))
                    }
                    "sendTurnWin" -> {
                        noticeCallback.roomListFragment.floatList.add(RoomNoticeBean(t, 6))
                    }
                }
            }
        }

        /**
         * An exception thrown from MessageConsumer ends the Rx subscription through onError.
         * resubscribe then attaches fresh consumers to the same subject, so later messages are
         * still handled.
         */
        private class ErrorConsumer(private val noticeCallback: NoticeCallback) : io.reactivex.functions.Consumer<Throwable> {
            override fun accept(t: Throwable) {
                handleError(t)
            }

            fun handleError(t: Throwable) {
                (t as java.lang.Throwable).printStackTrace()
                resubscribe(noticeCallback)
            }
        }

        /**
         * Subscribing in init means onNext calls made right after construction already have a
         * consumer.
         */
        init {
            subscribeMessage()
        }

        /**
         * Exposes the subject so messages can be pushed into the same main-thread pipeline from
         * outside.
         */
        fun getSubject() = subject

        private fun subscribeMessage() {
            subject.observeOn(AndroidSchedulers.mainThread())
                    .subscribe(MessageConsumer(this ),
                            ErrorConsumer(this))
        }

        override fun onUserMessageSend(success: Boolean, error: String?) {

        }

        override fun onUserMessageReceived(fuid: Int, tuid: Int, msg: String?) {

        }

        override fun onConnectionOpened() {
            LogUtils2.b("NoticeCallback", "onConnectionOpened")
        }

        override fun onConnectionClosing() {
            LogUtils2.b("NoticeCallback", "onConnectionClosing")
        }

        override fun onConnectionClosed() {

        }

        override fun onConnectionFailed() {

        }

        override fun onLogined(success: Boolean, error: String?) {
            LogUtils2.b("NoticeCallback", "onLogined" + success)
        }

        override fun onError(action: String, code: Int, msg: String) {

        }

        override fun onChannelJoined(channel: String, success: Boolean, error: String?) {
        }

        override fun onChannelLeved(channel: String, success: Boolean, error: String?) {
        }

        override fun onChannelMessageSend(success: Boolean, error: String?) {

        }

        override fun onChannelMessageReceived(fuid: Int, trid: Int, msg: String?) {
            LogUtils2.b("NoticeCallback","onChannelMessageReceived----$msg")
        }

        override fun onGlobalMessageSend(type: GlobalMsgType, success: Boolean, error: String?) {

        }

        /**
         * Only GLOBAL_USER messages with a non-null body are parsed, and only while the fragment's
         * notice layout is visible; a null parse result is dropped before it reaches the subject.
         */
        override fun onGlobalMessageReceived(type: GlobalMsgType, code: Int, msg: String?) {
            LogUtils2.b("NoticeCallback","onGlobalMessageReceived----$msg")
            if (roomListFragment.room_page_notice_layout.visibility == View.VISIBLE) {
                if (type == GlobalMsgType.GLOBAL_USER && null != msg) {
                    val bean = GsonUtils.instance.jsonToBean(msg, MessageBean::class.java)
                    LogUtils2.b("NoticeCallback", "onGlobalMessageReceived-- $bean")
                    bean?.run {
                        subject.onNext(this!!)
                    }
                }
            }
        }

        companion object {
            /**
             * Lets ErrorConsumer, which holds only a NoticeCallback, call the private
             * subscribeMessage again.
             */
            fun resubscribe(noticeCallback: NoticeCallback) {
                noticeCallback.subscribeMessage()
            }
        }
    }
}
