/*
 * Shows a paged list of the users who liked one moment, with pull-to-refresh and load-more.
 * initView sets up the refresh header, the retry callback and the adapter, then shows the loading
 * state and sends the first request. Every request reads the shared currentPage. Refresh and retry
 * set it to 1, and load-more raises it before calling requestData. onLikeListGet then uses
 * currentPage to choose between replacing and appending the rows, and it ends load-more when a
 * page comes back short.
 */
package com.draretec.voice.mine.view.fragment

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.draretec.voice.baselib.base.BaseFragment
import com.draretec.voice.baselib.bean.SyUserBean
import com.draretec.voice.baselib.util.LogUtils2
import com.draretec.voice.baselib.util.NetworkUtils2
import com.draretec.voice.baselib.widget.StateLayout
import com.draretec.voice.common.widget.ClassicsHeader
import com.draretec.voice.common.widget.LoadMoreFooterView
import com.draretec.voice.mine.R
import com.draretec.voice.mine.adapter.MomentLikeAdapter
import com.draretec.voice.network.base.BaseHttpLoader
import com.draretec.voice.network.exception.ApiException
import com.draretec.voice.voice.lib.api.impl.MineServiceImpl
import io.reactivex.functions.Consumer

class MomentLikeListFragment : BaseFragment() {

    private var currentPage = 1
    private val PAGE_SIZE = 10

    /**
     * Bundle.getInt returns 0 for a missing key, so the id is 0 when the key or the whole
     * arguments bundle is absent.
     */
    private val momentId by lazy { arguments?.getInt("momentId") ?: 0 }

    private val mRefreshLayout by lazy { findViewById2(com.draretec.voice.common.R.id.common_refresh_layout) as SmartRefreshLayout }
    private val mRecyclerView by lazy { findViewById2(R.id.moment_like_list) as RecyclerView }

    override fun provideLayout(): Int = R.layout.mine_moment_like_list

    override fun initView(rootView: View) {
        mRefreshLayout.run {
            setRefreshHeader(ClassicsHeader(this@MomentLikeListFragment.context!!))
            setHeaderHeight(60f)
            // Going back to page 1 makes onLikeListGet replace the list instead of appending, and
            // only that path calls finishRefresh.
            setOnRefreshListener(object : OnRefreshListener {
                override fun onRefresh(refreshLayout: RefreshLayout) {
                    LogUtils2.d("setOnRefreshListener  ...")
                    currentPage = 1
                    requestData()
                }
            })
        }

        stateLayout.setCallback(object : StateLayout.StateCallback {
            override fun onRetry() {
                LogUtils2.d("setOnRefreshListener  ...")
                currentPage = 1
                requestData()
            }
        })

        mRecyclerView.run {
            layoutManager = LinearLayoutManager(this@MomentLikeListFragment.context, RecyclerView.VERTICAL, false)
            val adapter = MomentLikeAdapter(emptyList())
            adapter.bindToRecyclerView(mRecyclerView)
            adapter.setLoadMoreView(LoadMoreFooterView())
            // The page number goes up only when a request will actually be sent. Offline,
            // loadMoreFail leaves currentPage unchanged, so the next load-more asks for the same
            // page.
            adapter.setOnLoadMoreListener({
                if (NetworkUtils2.isNetworkAvailable()) {
                    currentPage++
                    requestData()
                } else {
                    adapter.loadMoreFail()
                }
            }, mRecyclerView)
            adapter.setEmptyView(com.draretec.voice.common.R.layout.im_concent_list_empty_view)
            // Each emptyView lookup uses a safe call, so if a view id is missing from the empty
            // layout, that styling step is skipped.
            adapter.emptyView?.findViewById<ImageView>(com.draretec.voice.common.R.id.im_item_image)?.setBackgroundResource(com.draretec.voice.common.R.drawable.im_drawable_empty_view)
            adapter.emptyView?.findViewById<RelativeLayout>(com.draretec.voice.common.R.id.im_empty_layout)?.setBackgroundColor(this@MomentLikeListFragment.resources.getColor(com.draretec.voice.common.R.color.color_f7f7f7))
            adapter.emptyView?.findViewById<TextView>(com.draretec.voice.common.R.id.im_item_name)?.text = "暂无内容"
            this.adapter = adapter
        }

        // The first load starts at page 1 behind a loading overlay. requestData hides the overlay
        // on success or failure.
        currentPage = 1
        stateLayout.showLoading(false)
        requestData()
    }

    private fun requestData() {
        BaseHttpLoader.observeSync(MineServiceImpl.getMomentLikeList(momentId, currentPage, PAGE_SIZE))
            .`as`(bindAutoDispose())
            .subscribe(Consumer {
                // Content is shown before the code is checked, so a reply with a nonzero code
                // leaves the list as it was and shows no error.
                stateLayout.showContent()
                LogUtils2.d(it.toString())
                if (it.code == 0) {
                    val list = it.data?.list
                    onLikeListGet(list)
                }
            }, Consumer { t: Throwable? ->
                stateLayout.showContent()
                LogUtils2.e("momentMsg", "获取动态互动失败: ${t?.message}")
                // An empty page on page 1 clears the list and ends the refresh. On later pages it
                // appends nothing and ends load-more, because 0 < PAGE_SIZE.
                onLikeListGet(emptyList())
                // 10020000 is the error code for an unavailable network
                if (t is ApiException && t.code == 10020000) {
                    stateLayout.showError("", StateLayout.Error.NETWORK_UNAVILABLE)
                } else {
                    stateLayout.showError("获取点赞列表失败")
                }
            })
    }

    private fun onLikeListGet(data: List<SyUserBean>?) {

        // Page 1 means a fresh load (initial, pull-to-refresh or retry). Any higher page came from
        // load-more.
        val refresh = currentPage == 1

        (mRecyclerView.adapter as MomentLikeAdapter).run {
            if (refresh) {
                setNewData(data)
                mRefreshLayout.finishRefresh()
            } else {
                data?.let {
                    this.addData(it)
                }
            }

            // The footer is reset first, so the short-page check below can then switch it to the
            // ended state.
            loadMoreComplete()

            // A null list counts as 0 items. For example, 7 items gives 7 < 10 and ends load-more,
            // while exactly 10 items keeps it enabled.
            if ((data?.size ?: 0) < PAGE_SIZE) {
                loadMoreEnd()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
