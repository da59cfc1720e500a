/*
 * Android view that lists a chat room's online users page by page under a total count, and hides
 * itself when its root is tapped. showDialog either replaces the list or appends a page, and shows
 * an error layout when a first load comes back empty. Error-layout taps, scrolling to the end and
 * row taps go to the Callback last passed to showDialog, so nothing is forwarded before its first
 * call.
 */
package com.draretec.voice.voice.lib.dialog

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Html
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.draretec.voice.baselib.bean.SyUserBean
import com.draretec.voice.baselib.util.LogUtils2
import com.draretec.voice.baselib.util.NetworkUtils2
import com.draretec.voice.voice.lib.R
import com.draretec.voice.voice.lib.adapter.ChatRoomOnlineUserAdapter

/**
 * 聊天室在线用户列表
 */
class ChatRoomOnlineUserBottomSheet @JvmOverloads constructor(context: Context?, attrs: AttributeSet? = null)
	: RelativeLayout(context, attrs) {
	private val mRootView by lazy { findViewById<LinearLayout>(R.id.layout_chat_room_online_root) }
	private val mRecyclerView by lazy { findViewById<RecyclerView>(R.id.layout_chat_room_online_list) }
	private val mOnlineTextView by lazy { findViewById<TextView>(R.id.layout_chat_room_online_user) }
	private val mOnErrorLayout by lazy { findViewById<LinearLayout>(R.id.state_layout_no_net) }
	/**
	 * Mirrors the adapter's rows; item clicks index into it by position, so it must change in step
	 * with the adapter.
	 */
	private val mData = mutableListOf<SyUserBean>()
	private lateinit var mAdapter: ChatRoomOnlineUserAdapter
	private var mCallback: Callback? = null
	/**
	 * Starts at 0, so the header shows 0 until showDialog passes a different total.
	 */
	private var onlineNumber = 0L

	init {
		LayoutInflater.from(getContext()).inflate(R.layout.layout_chatroom_online_user, this)
		initView()
	}

	private fun initView() {
		mOnlineTextView.text = Html.fromHtml("共<font color='#001C00'>$onlineNumber</font>人")
		mRootView.setOnClickListener {
			visibility = View.GONE
		}
		initRecyclerView()
	}

	private fun initRecyclerView() {
		mRecyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
		val adapter = ChatRoomOnlineUserAdapter(mData)
		adapter.bindToRecyclerView(mRecyclerView)
		mOnErrorLayout.setOnClickListener {
			mCallback?.onRefreshListener()
		}
		adapter.disableLoadMoreIfNotFullPage()
		adapter.setOnLoadMoreListener({
			mCallback?.onLoadMoreListener()
		}, mRecyclerView)
		// Clicks are dropped while offline, and only users with userid below 1000000000 reach the
		// callback.
		adapter.setOnItemClickListener { _, _, position ->
			if (!NetworkUtils2.isConnected()) {
				return@setOnItemClickListener
			}
			val bean = mData[position]
			LogUtils2.log("itemClick = $position   $bean")
			if (bean.userid < 1000000000){
				mCallback?.onItemClickListener(bean)
			}
		}
		mAdapter = adapter
	}

	fun showDialog(datas: List<SyUserBean>, totalNumber: Long, isRefreshMore: Boolean, callback: Callback){
		// An empty appended page ends paging: load more is turned off and marked failed, and the
		// list stays as it is.
		if (datas.isEmpty() && isRefreshMore){
			mAdapter.setEnableLoadMore(false)
			mAdapter.loadMoreFail()
			return
		}
		// An empty refresh shows the error layout only when no rows exist; otherwise it falls
		// through and clears the rows.
		if (datas.isEmpty() && !isRefreshMore){
			if (mData.isEmpty()){
				mOnErrorLayout.visibility = View.VISIBLE
				return
			}
		}
		mOnErrorLayout.visibility = View.GONE
		if (isRefreshMore){
			mAdapter.loadMoreComplete()
			mAdapter.addData(mData.size, datas)
			mData.addAll(datas)
		}else{
			mAdapter.setNewData(datas)
			mData.clear()
			mData.addAll(datas)
		}
		// The header is redrawn only when the total changes, e.g. 0 to 25.
		if (onlineNumber != totalNumber){
			onlineNumber = totalNumber
			mOnlineTextView.text = Html.fromHtml("共 <font color='#FF40E8'>$onlineNumber</font> 人")
		}
		mCallback = callback
	}

	interface Callback{
		fun onRefreshListener()
		fun onLoadMoreListener()

		fun onItemClickListener(syUserBean: SyUserBean)
	}
}
