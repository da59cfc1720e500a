/*
 * Shows a paged list of visitor user records with pull-to-refresh, load-more and an empty view,
 * and opens a person's home page when a row is tapped. The shared currentPage drives everything:
 * refresh and retry reset it to 1, load-more increments it, requestData sends it, and
 * onLikeListGet checks it to replace or append. initView must run first, because it attaches the
 * adapter that requestData's callbacks cast and use. Failures switch stateLayout to an error view.
 */
package com.draretec.voice.mine.view.fragment

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.draretec.voice.baselib.base.BaseFragment
import com.draretec.voice.baselib.base.BaseFragmentActivity
import com.draretec.voice.baselib.bean.SyUserBean
import com.draretec.voice.baselib.constants.CommonConstants
import com.draretec.voice.baselib.util.LogUtils2
import com.draretec.voice.baselib.util.NetworkUtils2
import com.draretec.voice.baselib.widget.StateLayout
import com.draretec.voice.common.widget.ClassicsHeader
import com.draretec.voice.common.widget.LoadMoreFooterView
import com.draretec.voice.mine.R
import com.draretec.voice.mine.adapter.MomentLikeAdapter
import com.draretec.voice.mine.adapter.VisitorsAdapter
import com.draretec.voice.network.base.BaseHttpLoader
import com.draretec.voice.network.exception.ApiException
import com.draretec.voice.network.service.ApiEndpoints

class VisitorsListFragment : BaseFragment() {
    /**
     * Items requested per page; it is also the size below which onLikeListGet treats a page as the
     * last one.
     */
    private val PAGE_SIZE = 10
    /**
     * One-based page index shared by every request path; a value of 1 makes the next result
     * replace the list instead of extending it.
     */
    private var currentPage = 1
    /**
     * Resolved on first access, so it must not be read before the root view exists.
     */
    private val mRefreshLayout: SmartRefreshLayout by lazy {
        findViewById2<View>(com.draretec.voice.common.R.id.common_refresh_layout) as SmartRefreshLayout
    }
    private val mRecyclerView: RecyclerView by lazy {
        findViewById2<View>(R.id.moment_like_list) as RecyclerView
    }


    override fun provideLayout(): Int {
        return R.layout.mine_moment_like_list
    }

    override fun initView(rootView: View) {
        mRefreshLayout.setRefreshHeader(ClassicsHeader(context!!))
        mRefreshLayout.setHeaderHeight(60f)
        // Pull-to-refresh restarts from the first page so the response replaces the current rows.
        mRefreshLayout.setOnRefreshListener {
            LogUtils2.d("setOnRefreshListener  ...")
            currentPage = 1
            requestData()
        }
        // Retry from the error view behaves the same as pull-to-refresh.
        stateLayout.setCallback(object : StateLayout.StateCallback {
            override fun onRetry() {
                LogUtils2.d("setOnRefreshListener  ...")
                currentPage = 1
                requestData()
            }
        })
        mRecyclerView.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        // Starts empty; rows arrive only through onLikeListGet.
        val adapter = VisitorsAdapter(emptyList())
        adapter.apply {

            bindToRecyclerView(mRecyclerView)
            setLoadMoreView(LoadMoreFooterView())
            // Offline, the page counter stays unchanged and the footer shows a failure, so the
            // next attempt asks for the same page again.
            setOnLoadMoreListener({
                if (NetworkUtils2.isConnected()) {
                    currentPage++
                    requestData()
                } else {
                    loadMoreFail()
                }
            }, mRecyclerView)

            setEmptyView(com.draretec.voice.common.R.layout.im_concent_list_empty_view)
            emptyView?.findViewById<ImageView>(com.draretec.voice.common.R.id.im_item_image)?.setBackgroundResource(com.draretec.voice.common.R.drawable.im_drawable_empty_view)
            emptyView?.findViewById<RelativeLayout>(com.draretec.voice.common.R.id.im_empty_layout)?.setBackgroundColor(resources.getColor(com.draretec.voice.common.R.color.color_f7f7f7))
            emptyView?.findViewById<TextView>(com.draretec.voice.common.R.id.im_item_name)?.text = "暂无内容"
            // Any child click opens the routed person home page with that row's user id, and only
            // when the route resolves to a BaseFragment.
            setOnItemChildClickListener { adapter, view, position ->
                ARouter.getInstance().build("/voice/PersonHomeFragment").navigation()?.let {
                    if (it is BaseFragment) {
                        val bundle = Bundle()
                        bundle.putInt(CommonConstants.PERSON_KEY_USER_ID, (adapter.data[position] as SyUserBean).userid)
                        BaseFragmentActivity.startWithArguments(activity2, it.javaClass.name, bundle)
                    }
                }
            }
        }
        mRecyclerView.adapter = adapter
        // First load shows the loading state, then fetches page 1.
        currentPage = 1
        stateLayout.showLoading(false)
        requestData()
    }

    /**
     * Requests page currentPage with PAGE_SIZE items through bindAutoDispose; both callbacks
     * restore the content view before handling the result.
     */
    private fun requestData() {
        BaseHttpLoader
                .observeSync(ApiEndpoints.UserApi.getVisitorList(currentPage, PAGE_SIZE))
                .`as`(bindAutoDispose())
                .subscribe({
                    stateLayout.showContent()
                    LogUtils2.d(it.toString())
                    // Code 0 is success and its list may be null; other codes only stop the
                    // refresh and load-more spinners, leaving the rows unchanged.
                    if (it.code == 0) {
                        val trackList = it.data?.list
                        onLikeListGet(trackList)
                    } else {
                        mRefreshLayout.finishRefresh()
                        (mRecyclerView.adapter as VisitorsAdapter).loadMoreComplete()
                    }
                }, {
                    stateLayout.showContent()
                    LogUtils2.e("momentMsg", "获取动态互动失败: ${it.message}")
                    // An empty result clears the rows on page 1 or adds nothing on later pages,
                    // and it ends load-more before the error view covers the content.
                    onLikeListGet(emptyList())
                    // this error code means the network is unavailable
                    if (it is ApiException && it.code == 10020000) {
                        stateLayout.showError("", StateLayout.Error.NETWORK_UNAVILABLE)
                    } else {
                        stateLayout.showError("获取点赞列表失败")
                    }
                })
    }

    private fun onLikeListGet(data: List<SyUserBean>?) {
        // Page 1 resets the adapter's data and ends the refresh spinner, while later pages append
        // non-null data.
        val isRefresh = currentPage == 1
        val adapter = mRecyclerView.adapter as MomentLikeAdapter
        if (isRefresh) {
            adapter.setNewData(data)
            mRefreshLayout.finishRefresh()
        } else {
            if (data != null) {
                adapter.addData(data)
            }
        }
        // Example: with PAGE_SIZE 10, a page of 7 items ends load-more, and a full page of 10
        // leaves it enabled, so the next scroll requests the next page; a null list also ends it.
        adapter.loadMoreComplete()
        if (data != null) {
            if (data.size < PAGE_SIZE) {
                adapter.loadMoreEnd()
            }
        } else {
            adapter.loadMoreEnd()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
