/*
 * Shows one page of orders in a RecyclerView that a presenter fills through the
 * OrderListPageContact.View callbacks. initView wires an optional pull-to-refresh header, the
 * adapter's load-more and item-tap handling, and a grid or linear layout chosen from mCid.
 * onLazyLoadOnce starts the first fetch, and the presenter then answers through showOrderList,
 * showRefreshing, errorNoNet, errorNoData and loadMoreComplete. mData is the one list shared by
 * the adapter, the click handler and showOrderList. mCid and the parent fragment must be set
 * before initView runs, because isHouse and removeRefresh are read only there.
 */
package com.draretec.voice.order.fragment

import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.alibaba.android.arouter.launcher.ARouter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.draretec.voice.baselib.BaseApplication
import com.draretec.voice.baselib.base.BaseFragment
import com.draretec.voice.baselib.base.BaseFragmentActivity
import com.draretec.voice.baselib.base.BaseMVPFragment
import com.draretec.voice.baselib.constants.CommonConstants
import com.draretec.voice.baselib.handler.IScrollToTopHandler
import com.draretec.voice.baselib.provider.SPManager
import com.draretec.voice.baselib.provider.route.VoiceService
import com.draretec.voice.baselib.util.DensityUtils
import com.draretec.voice.baselib.util.NetworkUtils2
import com.draretec.voice.baselib.util.ToastUtils2
import com.draretec.voice.baselib.widget.StateLayout
import com.draretec.voice.common.widget.ClassicsHeader
import com.draretec.voice.common.widget.LoadMoreFooterView
import com.draretec.voice.order.R
import com.draretec.voice.order.adapter.OrderPageAdapter
import com.draretec.voice.order.bean.OrderListBean
import com.draretec.voice.order.contact.OrderListPageContact
import com.draretec.voice.order.decoration.ListItemDecoration
import com.draretec.voice.order.presenter.OrderListPagePresenter

class OrderListPageFragment : BaseMVPFragment<OrderListPagePresenter>(), IScrollToTopHandler,
    OrderListPageContact.View {

    /**
     * Assigned only in initView, so any presenter callback that reaches it before initView throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mAdapter: OrderPageAdapter
    /**
     * These lazy lookups resolve on first access, so they must not be touched before the layout is
     * inflated.
     */
    private val mRefreshLayout by lazy {
        findViewById2<SmartRefreshLayout>(R.id.order_page_refreshLayout)
    }
    private val mRecyclerView by lazy { findViewById2<RecyclerView>(R.id.order_page_recyclerview) }
    private val mDataEmpty by lazy { findViewById2<TextView>(R.id.order_page_empty) }
    /**
     * Sent to the presenter as a string for every request, and read once in initView to set
     * isHouse.
     */
    var mCid: Int = 0
    var isHouse: Boolean = false
    /**
     * Parent fragment that supplies the remove_page_refresh argument, is refreshed on pull, and
     * gets showRefreshing when this page has no header of its own.
     */
    var mOrderListFragment: OrderListFragment? = null
    /**
     * Saved and restored across recreation along with mCid.
     */
    var mPosition = -1
    /**
     * Read in initView and again in showRefreshing, so both places agree on who owns the refresh
     * indicator.
     */
    private var removeRefresh = false

    /**
     * The same list instance is handed to the adapter, so showOrderList changes its contents in
     * place instead of replacing it, and click positions index straight into it.
     */
    private val mData: MutableList<OrderListBean> = arrayListOf()

    /**
     * The keys here must match the ones read back in onViewCreated.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("mPosition", mPosition)
        outState.putInt("mCid", mCid)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Each key is restored only if present, so a value set through a setter stays when the
        // bundle lacks it, and restored values are assigned before super.onViewCreated runs.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("mPosition")) mPosition =
                savedInstanceState.getInt("mPosition")
            if (savedInstanceState.containsKey("mCid")) mCid = savedInstanceState.getInt("mCid")

        }
        super.onViewCreated(view, savedInstanceState)
    }

    override fun provideLayout() = R.layout.fragment_order_list_page

    override fun initView(rootView: View) {
        mPresenter?.attachView(this)
        // Defaults to false when there is no parent or it has no arguments.
        removeRefresh =
            mOrderListFragment?.arguments?.getBoolean("remove_page_refresh") ?: false

        // This page drives its own refresh header only when both checks pass; otherwise
        // finishRefresh stops any refresh the layout may show.
        if (BaseApplication.isSpecialChannel() && !removeRefresh) {
            mRefreshLayout.setRefreshHeader(ClassicsHeader(context!!))
            mRefreshLayout.setHeaderHeight(60f)
            mRefreshLayout.setOnRefreshListener(object : OnRefreshListener {
                override fun onRefresh(it: RefreshLayout) {
                    // A pull reloads without the full-page loading view and also asks the parent
                    // to refresh.
                    getOrderList(false)
                    mOrderListFragment?.refreshView()
                }
            })
        } else {
            mRefreshLayout.finishRefresh()
        }
        // For example, mCid 1 gives a two-column grid whose taps open the person home page; any
        // other value gives a linear list with live-room and user-click handling.
        isHouse = 1 == mCid
        mAdapter = OrderPageAdapter(mData, isHouse).apply {
            setLoadMoreView(LoadMoreFooterView())
            bindToRecyclerView(mRecyclerView)
            setOnLoadMoreListener(object : BaseQuickAdapter.RequestLoadMoreListener {
                override fun onLoadMoreRequested() {
                    // When offline, loadMoreFail puts the footer into its failed state instead of
                    // leaving it waiting.
                    if (NetworkUtils2.isConnected()) {
                        mPresenter?.loadMoreOrderList(mCid.toString())
                    } else {
                        loadMoreFail()
                    }
                }
            }, mRecyclerView)
            onItemChildClickListener =
                BaseQuickAdapter.OnItemChildClickListener { _, _, position ->
                    if (mRecyclerView.scrollState != RecyclerView.SCROLL_STATE_IDLE) return@OnItemChildClickListener
                    // no current user, or a user id from 1,000,000,000 up, leads to the login page
                    (SPManager.getCurrentUserInfo()?.userid ?: 1_000_000_000).let {
                        if (it < 1_000_000_000) {
                            if (isHouse) {
                                // A navigation result that is not a BaseFragment leads to no
                                // action.
                                ARouter.getInstance().build("/voice/PersonHomeFragment")
                                    .navigation().let {
                                        (it as? BaseFragment)?.let { it ->
                                            val bundle = Bundle()
                                            bundle.putInt(
                                                CommonConstants.PERSON_KEY_USER_ID,
                                                mData[position].userinfo.userid
                                            )
                                            BaseFragmentActivity.startWithArguments(
                                                mActivity,
                                                it.javaClass.name,
                                                bundle
                                            )
                                        }
                                    }
                            } else {
                                // A liveStatus of 1 enters the user's live room through
                                // VoiceService; any other value hands the user id to the
                                // presenter.
                                if (mData[position].liveStatus == 1) {
                                    ARouter.getInstance().build("/voice/chatRoom").navigation().let {
                                        (it as? VoiceService)?.loadRoomFromConcern(
                                            mData[position].liveRoom,
                                            "concern"
                                        )
                                    }
                                } else {
                                    mPresenter?.handleUserClick(mData[position].userinfo.userid.toString())
                                }
                            }
                        } else {
                            ARouter.getInstance().build("/mine/LoginActivity")
                                .navigation(mActivity)
                        }
                    }
                }
        }
        if (isHouse) {
            mRecyclerView.layoutManager = GridLayoutManager(context, 2)
            mRecyclerView.addItemDecoration(ListItemDecoration(context))
        } else {
            mRecyclerView.layoutManager = LinearLayoutManager(context)
        }
        // Called after the layout manager is set, because bindToRecyclerView ran earlier, before
        // the manager existed.
        mAdapter.onAttachedToRecyclerView(mRecyclerView)
        stateLayout.setCallback(object : StateLayout.StateCallback {
            override fun onRetry() {
                // Retry from the error view reloads with the full loading view.
                getOrderList(true)
            }
        })

        mDataEmpty.visibility = View.GONE
    }

    override fun onLazyLoadOnce() {
        super.onLazyLoadOnce()

        // The first fetch waits for lazy loading and shows the loading view.
        getOrderList(true)
    }

    /**
     * True when the list cannot scroll any further up.
     */
    override fun isAlreadyTop(): Boolean = if (mRecyclerView.canScrollVertically(-1)) false else true

    override fun scrollToTop() {
        // Jumps to the top first, then smooth-scrolls to settle there.
        mRecyclerView.scrollToPosition(0)
        mRecyclerView.smoothScrollToPosition(0)

    }

    fun getOrderList(isShowLoading: Boolean) {
        mPresenter?.getOrderList(mCid.toString(), isShowLoading)
    }

    /**
     * Replaces the whole list, toggles the empty text, then ends both refresh and load-more; with
     * an empty list and hasMore false, the empty text shows and the load-more footer is disabled.
     */
    override fun showOrderList(orders: List<OrderListBean>, hasMore: Boolean) {
        if (orders.isEmpty()) {
            mDataEmpty.visibility = View.VISIBLE
        } else {
            mDataEmpty.visibility = View.GONE
        }
        mData.clear()
        mData.addAll(orders)
        mAdapter.notifyDataSetChanged()
        mRefreshLayout.finishRefresh()
        mAdapter.loadMoreComplete()
        mAdapter.setEnableLoadMore(hasMore)
    }

    fun setPosition(p: Int) {
        this.mPosition = p
    }

    fun setOrderListFragment(fragment: OrderListFragment) {
        mOrderListFragment = fragment
    }

    override fun showRefreshing(isShow: Boolean) {
        // With its own header, this page only finishes the refresh and ignores isShow; otherwise
        // the parent shows or hides its indicator.
        if (BaseApplication.isSpecialChannel() && !removeRefresh) {
            mRefreshLayout.finishRefresh()
        } else {
            mOrderListFragment?.showRefreshing(
                isShow
            )
        }
    }

    override fun showContent() {
        stateLayout.showContent()
    }

    override fun loading() {
        stateLayout.showLoading()
    }

    override fun errorNoNet() {
        // With nothing listed, the no-net layout is set to a 400dp height and the network error is
        // shown; with items already listed, only a toast appears, so the list stays visible.
        if (mData.isEmpty()) {
            val emptyLayout: LinearLayout =
                stateLayout.findViewById(com.draretec.voice.order.R.id.state_layout_no_net)
            val layoutParams = emptyLayout.layoutParams as LinearLayout.LayoutParams
            layoutParams.height = DensityUtils.dp2px(400f)
            emptyLayout.layoutParams = layoutParams
            stateLayout.showError(
                "", StateLayout.Error.NETWORK_UNAVILABLE
            )
        } else {
            ToastUtils2.showToast(com.draretec.voice.network.lib.R.string.netError_noNet)
        }

    }

    override fun errorNoData(error: StateLayout.Error) {
        // The message depends on the error kind, but showError below always gets DATA_ERROR
        // together with that message.
        val tips = if (error == StateLayout.Error.DATA_ERROR)
            getString(
                com.draretec.voice.order.R.string.order_list_data_error
            ) else getString(
            com.draretec.voice.order.R.string.order_list_data_null
        )
        if (mData.isEmpty()) {
            val emptyLayout: LinearLayout =
                stateLayout.findViewById(com.draretec.voice.order.R.id.state_layout_no_net)
            val layoutParams = emptyLayout.layoutParams as LinearLayout.LayoutParams
            layoutParams.height = DensityUtils.dp2px(400f)
            emptyLayout.layoutParams = layoutParams
            stateLayout.showError(
                tips,
                StateLayout.Error.DATA_ERROR
            )
            // Retry is offered only for data errors, not for an empty result.
            if (error == StateLayout.Error.DATA_ERROR) {
                stateLayout.setRetryBtnVisibly(true)
            } else {
                stateLayout.setRetryBtnVisibly(false)
            }
        } else {
            // When items are already listed, only a data error raises a toast; any other kind is
            // silent.
            if (error == StateLayout.Error.DATA_ERROR) {
                ToastUtils2.showToast(tips)
            }
        }
    }

    /**
     * Ends the footer's loading state without changing the items or whether more can load.
     */
    override fun loadMoreComplete() {
        mAdapter.loadMoreComplete()
    }
}
