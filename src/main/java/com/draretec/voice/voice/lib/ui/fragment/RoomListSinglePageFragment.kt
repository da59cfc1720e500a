/*
 * Shows a one-column list of rooms for the category id mCid, with pull-to-refresh and paged
 * load-more, and opens a chat room when a room row is tapped. initView attaches the presenter,
 * wires the refresh header, the adapter listeners and the state layout's retry, then requests the
 * first page. The presenter answers through the View methods: showRoomList replaces mData and
 * decides whether more pages may load, showRefreshing ends the pull animation, and the error
 * methods show a full error screen only when no rows are displayed yet. roomBean keeps the last
 * tapped room so goChatRoom can open it again.
 */
package com.draretec.voice.voice.lib.ui.fragment

import android.annotation.TargetApi
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.LinearLayout
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.draretec.voice.analytics.manager.UmengUtils
import com.draretec.voice.baselib.BaseApplication
import com.draretec.voice.baselib.base.BaseMVPFragment
import com.draretec.voice.baselib.bean.RoomBean
import com.draretec.voice.baselib.handler.IScrollToTopHandler
import com.draretec.voice.baselib.util.DensityUtils
import com.draretec.voice.baselib.util.LogUtils2
import com.draretec.voice.baselib.util.NetworkUtils2
import com.draretec.voice.baselib.util.ToastUtils2
import com.draretec.voice.baselib.widget.StateLayout
import com.draretec.voice.common.widget.ClassicsHeader
import com.draretec.voice.network.lib.R as NetworkR
import com.draretec.voice.voice.lib.R
import com.draretec.voice.voice.lib.adapter.RoomListAdapter
import com.draretec.voice.voice.lib.bean.RoomWithOrderBean
import com.draretec.voice.voice.lib.ui.ChatRoomActivity
import com.draretec.voice.voice.lib.ui.contact.RoomListPageContact
import com.draretec.voice.voice.lib.ui.presenter.RoomListPagePresenter
import com.draretec.voice.voice.lib.widget.CustomLoadMoreView
import com.draretec.voice.voice.lib.widget.SpaceItemDecoration

class RoomListSinglePageFragment : BaseMVPFragment<RoomListPagePresenter>(), RoomListPageContact.View, IScrollToTopHandler {

    @TargetApi(14)
    override fun isAlreadyTop(): Boolean {
        // canScrollVertically(-1) is false once the list cannot scroll further up, which means the
        // top is reached.
        return !mRoomListView.canScrollVertically(-1)
    }

    override fun initView(rootView: View) {
        inited = true
        mRoomListView = findViewById2(R.id.room_list_recyclerview)
        // The presenter is attached before getRoomList runs further down, so its first callbacks
        // already have a view.
        mPresenter?.attachView(this)
        room_refreshLayout.setRefreshHeader(ClassicsHeader(context!!))
        room_refreshLayout.setHeaderHeight(60f)
        room_refreshLayout.setOnRefreshListener {
            // A pull refresh passes false, so the state layout's loading screen does not cover the
            // rows already shown.
            getRoomList(false)
        }
        mRoomListAdapter = RoomListAdapter(mData, true).apply {
            setLoadMoreView(CustomLoadMoreView())
            bindToRecyclerView(mRoomListView)
            // The next page is requested only when the network is available; otherwise
            // loadMoreFail moves the footer out of its loading state so the user can try again.
            setOnLoadMoreListener({
                //              请检查网络
                if (NetworkUtils2.isNetworkAvailable()) {
                    mPresenter?.getMoreRoomList(mCid)
                } else {
                    ToastUtils2.showToast("请检查网络！")
                    loadMoreFail()
                }
            }, mRoomListView)
            setOnItemClickListener { _, _, position ->
                if (mRoomListView.scrollState != RecyclerView.SCROLL_STATE_IDLE) {
                    return@setOnItemClickListener
                }
                // Only TYPE_ROOM rows open a room, and their roomBean must be non-null or the !!
                // throws.
                if (mData[position].itemType == RoomWithOrderBean.TYPE_ROOM) {
                    roomBean = mData[position].roomBean!!
                    gotoChatRoom(roomBean)
                    UmengUtils.onEvent(mActivity, "flowListClick", mapOf("position" to position.toString(), "name" to roomBean.name, "roomID" to roomBean.id))
                }
            }
        }

        // A span count of 1 puts one item on each row.
        mRoomListView.layoutManager = GridLayoutManager(context, 1)
        mRoomListView.addItemDecoration(SpaceItemDecoration(context))
        mRoomListAdapter.onAttachedToRecyclerView(mRoomListView)
        if (BaseApplication.isLetvChannel())
            // The cid argument is read only for that channel. The elvis covers only a null
            // arguments bundle, because getInt returns 0 for a missing key, so mCid then becomes 0
            // rather than staying 1.
            mCid = arguments?.getInt("cid") ?: mCid
        getRoomList(true)
        stateLayout.setCallback(object : StateLayout.StateCallback {
            override fun onRetry() {
                // Retry shows the loading screen itself before it reloads.
                loading()
                getRoomList(false)
            }
        })
    }


    override fun onResume() {
        super.onResume()
        UmengUtils.statisticsOnPageStart("sy_flow_list")
    }

    override fun onPause() {
        super.onPause()
        UmengUtils.statisticsOnPageEnd("sy_flow_list")
    }

    override fun provideLayout(): Int {
        return R.layout.fragment_room_page_single_list
    }


    /**
     * mPosition is only printed in the log line below.
     */
    var mPosition = -1
    var mCid = 1
    fun getRoomList(isShowLoading: Boolean) {
        LogUtils2.e("getRoomList----$mPosition-----${mCid}")
        mPresenter?.getRoomList(mCid, isShowLoading, true)
    }

    fun gotoChatRoom(room: RoomBean) {
        ChatRoomActivity.load(room.id, "flow")
    }


    protected var inited = false
    protected lateinit var mRoomListView: RecyclerView
    protected lateinit var mRoomListAdapter: RoomListAdapter
    /**
     * Calling goChatRoom before any room has been tapped reads this uninitialized lateinit
     * property and throws.
     */
    protected lateinit var roomBean: RoomBean
    protected val mData: MutableList<RoomWithOrderBean> = ArrayList()
    private val room_refreshLayout: SmartRefreshLayout by lazy {
        findViewById2<SmartRefreshLayout>(R.id.room_refreshLayout)
    }


    override fun showRoomList(rooms: List<RoomWithOrderBean>, hasMore: Boolean) {
        LogUtils2.e("${rooms.size}---${hasMore}")

        // Each call replaces the whole list, so rooms must already contain every row to show,
        // including earlier pages.
        mData.clear()
        mData.addAll(rooms)
        mRoomListAdapter.notifyDataSetChanged()
        mRoomListAdapter.loadMoreComplete()
        // After the footer is reset, hasMore false switches load-more off until a later call
        // passes true.
        mRoomListAdapter.setEnableLoadMore(hasMore)
    }

    override fun goChatRoom() {
        gotoChatRoom(roomBean)
    }

    override fun showRefreshing(isShow: Boolean) {
        // isShow is ignored, so every call ends the refresh.
        room_refreshLayout.finishRefresh()
    }

    override fun loading() {
        stateLayout.showLoading()
    }

    override fun showContent() {
        stateLayout.showContent()
    }

    override fun errorNoNet() {
        // The full error screen appears only when nothing is listed, with the view
        // state_layout_no_net set to 400dp here and to 500dp for data errors.
        if (mData.isEmpty()) {
            stateLayout.findViewById<LinearLayout>(R.id.state_layout_no_net)?.apply {
                val layout = layoutParams as LinearLayout.LayoutParams
                layout.height = DensityUtils.dp2px(400f)
                layoutParams = layout
            }
            stateLayout.showError("", StateLayout.Error.NETWORK_UNAVILABLE)
        } else ToastUtils2.showToast(NetworkR.string.netError_noNet)
    }

    override fun errorNoData(error: StateLayout.Error) {
        if (mData.isEmpty()) {
            stateLayout.findViewById<LinearLayout>(R.id.state_layout_no_net)?.apply {
                val layout = layoutParams as LinearLayout.LayoutParams
                layout.height = DensityUtils.dp2px(500f)
                layoutParams = layout
            }
            stateLayout.showError("获取数据失败,请重试", StateLayout.Error.DATA_ERROR)
        } else ToastUtils2.showToast(NetworkR.string.netError_noNet)
    }

    override fun loadMoreComplete() {
        mRoomListAdapter.loadMoreComplete()
    }

    override fun scrollToTop() {
        mRoomListView.scrollToPosition(0)
        mRoomListView.smoothScrollToPosition(0)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
