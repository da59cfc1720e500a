/*
 * Shows a sectioned list of either followed users or fans, picked by a page-type argument, with an
 * index sidebar, empty and network-error overlays and per-row actions. initView registers on the
 * event bus, attaches the presenter and requests the list. The presenter answers through
 * showConcernListData, showSideView, the two overlay methods and deleteConcernSuccess. Row
 * positions from clicks and deletions index straight into concernDatas, where header and user
 * entries are interleaved. Reloads run on resume, on becoming visible or unhidden, on overlay taps
 * and on a refresh event, and onDestroyView detaches the presenter and unregisters.
 */
package com.draretec.voice.im.ui.view

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.LinearSmoothScroller
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import com.alibaba.android.arouter.facade.annotation.Route
import com.draretec.voice.baselib.base.BaseMVPFragment
import com.draretec.voice.baselib.bean.EventMessage
import com.draretec.voice.baselib.constants.CommonConstants
import com.draretec.voice.baselib.constants.EventCodes
import com.draretec.voice.baselib.util.CommonUtil
import com.draretec.voice.baselib.util.EventBusHelper
import com.draretec.voice.baselib.util.LogUtils2
import com.draretec.voice.im.R
import com.draretec.voice.im.adapter.ConcernListAdapter
import com.draretec.voice.im.bean.IMSection
import com.draretec.voice.im.ui.contact.ConcernListContact
import com.draretec.voice.im.ui.presenter.ConcernListPresenter
import com.draretec.voice.im.widget.IMSidebar

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@Route(path = "/im/ConcernListFragment")
class ConcernListFragment : BaseMVPFragment<ConcernListPresenter>(),ConcernListContact.View,IMSidebar.OnSidebarScrollerListener {

    /**
     * Each of these properties runs a new findViewById2 lookup on every access; nothing is cached.
     */
    private val recyclerView :RecyclerView get() =
        findViewById2<RecyclerView>(R.id.list)

    private val mEmptyView :RelativeLayout get() =
        findViewById2<RelativeLayout>(R.id.im_empty_layout)

    private val mErrorView :RelativeLayout get() =
        findViewById2<RelativeLayout>(R.id.base_layout_no_net)

    private val mEmptyTipText :TextView get() =
        findViewById2<TextView>(R.id.im_item_name)

    private val sidebar : IMSidebar get() =
        findViewById2<IMSidebar>(R.id.im_sideBar)

    private val floatHeaderText : TextView get() =
        findViewById2<TextView>(R.id.floating_header)

    /**
     * Holds header sections and user rows in display order, so a header entry sits before the
     * users of its group.
     */
    private var concernDatas = mutableListOf<IMSection>()
    private lateinit var linearLayoutManager: LinearLayoutManager
    private val mAdapter = ConcernListAdapter(mutableListOf())
    private lateinit var topSmoothScroller: TopSmoothScroller
    private var pageType: Int = 0
    /**
     * -1 means no list has been loaded yet. The size counted here includes header entries.
     */
    private var fansNumber:Int = -1

    /**
     * 显示侧边栏数据
     */
    override fun showSideView(data: List<String>) {
        LogUtils2.log("showSideView  $data")
        sidebar.setData(data)
        sidebar.setVisibility(View.VISIBLE)
    }

    /**
     * 显示关注或粉丝列表数据
     */
    override fun showConcernListData(data: List<IMSection>) {
        LogUtils2.log("showConcernListData  $data")
        // The contents are replaced in place rather than assigning a new list.
        concernDatas.clear()
        concernDatas.addAll(data)
        if (data.isEmpty()) {
            showEmptyView()
        } else {
            mEmptyView.setVisibility(View.GONE)
            mErrorView.setVisibility(View.GONE)
        }
        mAdapter.setNewData(concernDatas)
        // The first load never posts. For example, a first load of 5 entries only stores 5, and a
        // later load of 4 posts CONCERN_COUNT_CHANGED and stores 4.
        if(fansNumber != -1 && fansNumber != data.size){
            EventBus.getDefault().post(EventMessage(EventCodes.CONCERN_COUNT_CHANGED))
        }
        fansNumber = data.size
    }

    /**
     * 显示空数据列表
     */
    override fun showEmptyView() {
        // The empty view shows only while nothing has been loaded. If concernDatas still holds
        // rows when this is called, both overlays stay hidden.
        if (concernDatas.isEmpty()) {
            mEmptyView.setVisibility(View.VISIBLE)
            mErrorView.setVisibility(View.GONE)
        } else {
            mEmptyView.setVisibility(View.GONE)
            mErrorView.setVisibility(View.GONE)
        }
    }

    /**
     * 显示网络异常
     */
    override fun showNetErrorView() {
        // The error overlay appears only when nothing is loaded; rows already shown stay visible
        // after a failed reload.
        if (concernDatas.isEmpty()) {
            mEmptyView.setVisibility(View.GONE)
            mErrorView.setVisibility(View.VISIBLE)
        } else {
            mEmptyView.setVisibility(View.GONE)
            mErrorView.setVisibility(View.GONE)
        }
    }


    override fun provideLayout() = R.layout.im_fragment_concern_list

    override fun refreshView() {
        super.refreshView()
        LogUtils2.log("refreshView")
        // Reloads with the same page type chosen in initView.
        mPresenter?.getConcernList(pageType)
    }

    override fun initView(rootView: View) {

        EventBusHelper.register(this)
        // Falls back to 0 when there are no arguments or no key.
        pageType = arguments?.getInt(CommonConstants.KEY_PAGE_TYPE, 0) ?: 0
        LogUtils2.log("initView  pageType =$pageType")
        // The presenter is attached here, before the first getConcernList call further down.
        mPresenter!!.attachView(this)

        sidebar.setOnSidebarScrollerListener(this)
        // The sidebar is given the floating header text view to update while it is scrolled.
        sidebar.setHeaderTextView(floatHeaderText)

        linearLayoutManager = LinearLayoutManager(mActivity)
        // One scroller instance is reused for every sidebar jump.
        topSmoothScroller = TopSmoothScroller(mActivity)
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL)

        //空列表提示文案
        if (pageType == CommonConstants.PAGE_TYPE_FANS) {
            mEmptyTipText.text = "提高您的活跃度，能为您带来粉丝哦～"
        } else {
            mEmptyTipText.text = "你还没有关注任何人哦，赶紧去关注一下吧～"
        }

        // Tapping either overlay retries the load.
        mEmptyView.setOnClickListener {
            refreshView()
        }
        mErrorView.setOnClickListener {
            refreshView()
        }
        recyclerView.setLayoutManager(linearLayoutManager)

        recyclerView.setAdapter(mAdapter)

        recyclerView.addItemDecoration(CommonUtil.getRecyclerViewDivider(mActivity, R.drawable.im_divider_08000000_line))

        mPresenter?.getConcernList(pageType)

        /**
         * 点击类item事件处理
         */
        mAdapter.setOnItemChildClickListener { adapter, view, position ->
            LogUtils2.log("setOnItemChildClickListener ${view.id}  $position")

            if (view.id == R.id.im_concern_content) {
                // Taps on header rows or rows with a null t are ignored, and a null userid falls
                // back to 0.
                if (!concernDatas[position].isHeader && concernDatas[position].t != null)
                    mPresenter?.goHomePage(mActivity, concernDatas[position].t?.userid?:0)

            } else if (view.id == R.id.im_concern_right) {
                // The presenter later reports success with this same position to
                // deleteConcernSuccess, which removes that index.
                mPresenter?.deleteConcern(position, concernDatas!![position].t.userid)

            } else if (view.id == R.id.im_ll_online_in_room){
                LogUtils2.log("ConcernListFragment goLiveRoom ${concernDatas[position].t.userid}")
                mPresenter?.goLiveRoom(concernDatas[position].t.streamer_roomid)
            }
        }
    }

    /**
     * 点击侧边栏事件处理
     */
    override fun onSidebarScroller(content: String) {
        // A new header section is located with indexOf, which compares by equals. If no element
        // matches, -1 is passed as the target position.
        val section = IMSection(true, content)
        topSmoothScroller.setTargetPosition(concernDatas.indexOf(section))
        linearLayoutManager.startSmoothScroll(topSmoothScroller)
    }

    /**
     * Runs on the main thread, so refreshView touches views from the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(message: EventMessage) {
        LogUtils2.log("MessageListFragment  $message")
        //重新刷新关注列表
        if(message.type == EventCodes.REFRESH_CONCERN_LIST ){
            LogUtils2.log(" onEvent $message")
            refreshView()
        }
    }

    override fun onResume() {
        super.onResume()
        // onResume, onHiddenChanged and setUserVisibleHint all lead to refreshConcernByView, so
        // one change of visibility may trigger more than one reload.
        refreshConcernByView(true)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        refreshConcernByView(!hidden)
    }

    /*
     * 判断fragment可见时的处理
     * isVisibleToUser:是否可见
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        refreshConcernByView(isVisibleToUser)
    }

    private fun refreshConcernByView(isVisible: Boolean) {
        if (isVisible) {
            refreshView()
        }
    }

    /**
     * 平滑滚动时将目标项对齐到顶部
     */
    class TopSmoothScroller(context: Context) : LinearSmoothScroller(context) {
        override fun getHorizontalSnapPreference(): Int {
            // SNAP_TO_START aligns the target item with the start edge, here the top of the
            // vertical list.
            return SNAP_TO_START
        }

        override fun getVerticalSnapPreference(): Int {
            return SNAP_TO_START
        }
    }

    override fun deleteConcernSuccess(position: Int) {
        //删除分组标签
        if(concernDatas.size > position + 1){
            if(concernDatas[position+1].isHeader && concernDatas[position-1].isHeader){
                concernDatas.removeAt(position)
                concernDatas.removeAt(position-1)
                mAdapter.setNewData(concernDatas)
                return
            }
        }else{
            // This branch handles the deleted row being the last entry. For example, in [A-header,
            // Ann, B-header, Bob], deleting 3 removes 3 and then 2, leaving [A-header, Ann].
            if(concernDatas[position-1].isHeader){
                concernDatas.removeAt(position)
                concernDatas.removeAt(position-1)
                mAdapter.setNewData(concernDatas)
                return
            }
        }
        // The group still has other rows, so only the user row is removed.
        concernDatas.removeAt(position)
        mAdapter.setNewData(concernDatas)
    }


    override fun onDestroyView() {
        // The views are looked up on each use, so no presenter callback may land once they are gone.
        mPresenter?.detachView()
        // Unregistering stops onEvent from calling refreshView after the view is destroyed.
        EventBusHelper.unRegister(this)
        super.onDestroyView()
    }
}
