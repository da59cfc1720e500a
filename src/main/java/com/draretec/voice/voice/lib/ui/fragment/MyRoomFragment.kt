/*
 * Shows a paged list of rooms supplied by MyRoomPresenter and lets the user open a room or start
 * creating one. The presenter reports back through the MyRoomContact.View callbacks:
 * showMyRoomList replaces the whole list, showCreateRoomType caches which room kinds may be
 * created, and showCreateRoom turns on the create action in the title bar. Every resume re-runs
 * the create checks and, when the fragment is visible, reloads the list. Loading and errors go
 * through stateLayout, which shows full-screen errors only while the list is empty and toasts
 * otherwise.
 */
package com.draretec.voice.voice.lib.ui.fragment

import android.media.MediaScannerConnection
import android.os.Bundle
import android.os.Environment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.View
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.draretec.voice.baselib.BaseApplication
import com.draretec.voice.baselib.base.BaseMVPFragment
import com.draretec.voice.baselib.bean.RoomBean
import com.draretec.voice.baselib.constants.ARouterConstants
import com.draretec.voice.baselib.util.NetworkUtils2
import com.draretec.voice.baselib.util.ToastUtils2
import com.draretec.voice.baselib.widget.StateLayout
import com.draretec.voice.baselib.widget.TitleLayout
import com.draretec.voice.common.widget.LoadMoreFooterView
import com.draretec.voice.network.lib.R as NetworkR
import com.draretec.voice.voice.lib.R
import com.draretec.voice.voice.lib.adapter.MyRoomListAdapter
import com.draretec.voice.voice.lib.bean.CreateRoomType
import com.draretec.voice.voice.lib.ui.ChatRoomActivity
import com.draretec.voice.voice.lib.ui.contact.MyRoomContact
import com.draretec.voice.voice.lib.ui.presenter.MyRoomPresenter
import com.draretec.voice.voice.lib.widget.CreateRoomSelectDialog

/**
 * 我的房间
 */
@Route(path = "/voice/MyRoomFragment ")
class MyRoomFragment : BaseMVPFragment<MyRoomPresenter>(), MyRoomContact.View {


    private val TAG = MyRoomFragment::class.java.simpleName


    /**
     * Lazy lookups against the fragment's root view, so they must not be touched before initView
     * has the layout inflated.
     */
    private val myRoomListView by lazy { findViewById2<RecyclerView>(R.id.room_manage_recyclerview) }

    private val titleBar by lazy { findViewById2<TitleLayout>(R.id.room_info_header) }
    /**
     * The adapter is built on this same list instance, so every change here must be followed by an
     * adapter notify call to reach the screen.
     */
    private val mData: MutableList<RoomBean> = mutableListOf()
    private lateinit var mMyRoomListAdapter: MyRoomListAdapter
    /**
     * Filled only by showCreateRoomType; while it is still empty, a create click falls through to
     * the final toast branch.
     */
    private val mCreateRoomTypes: MutableList<CreateRoomType> = mutableListOf()


    override fun provideLayout(): Int {
        return R.layout.activity_myroom_info
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }

    override fun onResume() {
        super.onResume()
        Log.e(TAG, "onResume" + this.isHidden)
        // These run on every resume, not only the first, so the create permission and types are
        // refreshed each time the fragment comes back.
        mPresenter?.checkCreateEnable()
        mPresenter?.getCreateRoomType()
        // A hidden fragment skips the list reload; the create checks above still run.
        if (!this.isHidden) {
            getMyRoomList()
        }
    }

    fun getMyRoomList() {
        mPresenter?.getMyRoomData()
    }

    private fun setTopText(title: Int) {

        titleBar.setTitle(getString(title))

    }


    override fun initView(rootView: View) {
        Log.e(TAG, "initView")
        mPresenter?.attachView(this)
        // stateLayout is an inherited field assigned here; showContent, loading and the error
        // callbacks all use it, so they depend on initView having run.
        stateLayout = findViewById2(R.id.myroom_loading)
        stateLayout.setCallback(object : StateLayout.StateCallback {
            override fun onRetry() {
                getMyRoomList()
            }
        })
        titleBar.setRightLayoutVisibility(View.INVISIBLE)
        setTopText(R.string.room_home_myhome)
        mMyRoomListAdapter = MyRoomListAdapter(mData)
        mMyRoomListAdapter.apply {
            bindToRecyclerView(myRoomListView)
            setLoadMoreView(LoadMoreFooterView())
            // A load-more result arrives through showMyRoomList, which replaces mData wholesale,
            // so whatever list is delivered then becomes the entire content.
            setOnLoadMoreListener({
                mPresenter?.getMyMoreRoomList()
            }, myRoomListView)
            // Taps are silently ignored while offline; no message is shown.
            setOnItemClickListener { adapter, view, position ->
                if(NetworkUtils2.isConnected()){
                    mData[position].let { gotoChatRoom(it) }
                }
            }
        }
        val manager = LinearLayoutManager(mActivity)
        myRoomListView.layoutManager = manager
        titleBar.setOnLeftClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                mActivity.finish()
            }
        })
    }


    override fun showMyRoomList(rooms: List<RoomBean>, hasMore: Boolean) {
        mData.clear()
        mData.addAll(rooms)
        mMyRoomListAdapter.notifyDataSetChanged()
        // The footer is reset first and then closed off when hasMore is false, so a last page
        // shows the end state instead of another load trigger.
        mMyRoomListAdapter.loadMoreComplete()
        if (!hasMore) {
            mMyRoomListAdapter.loadMoreEnd()
        }
    }

    /**
     * 点击我的直播间进入房间
     */
    fun gotoChatRoom(room: RoomBean) {
        // Voice rooms are blocked when BaseApplication.canStream() is false: a toast is shown and
        // no navigation happens. Other room types always go through.
        if (room.type == ARouterConstants.RoomType.ROOM_TYPE_VOICE && !BaseApplication.canStream()) {
            ToastUtils2.showToast("\u8bf7\u4f7f\u7528\u5176\u4ed6\u5ba2\u6237\u7aef\u8fdb\u884c\u89c6\u9891\u76f4\u64ad")
            return
        }
        ChatRoomActivity.goChatRoom(room.id, "", false)
    }

    override fun showCreateRoom() {
        titleBar.setRightText(getString(R.string.roomcreate_title))
        titleBar.setRightLayoutVisibility(View.VISIBLE)
        titleBar.setOnCenterClickListener(View.OnClickListener {
            var hasVideo: Boolean = false
            var hasVoice: Boolean = false

            // Example: types [video can_create=1, voice can_create=0] give hasVideo true and
            // hasVoice false, so the click goes straight to creation with ROOM_TYPE_VIDEO. Because
            // of the else-if, one entry can set at most one flag.
            if (mCreateRoomTypes.isNotEmpty()) {
                mCreateRoomTypes.forEach {
                    if (it.id == ARouterConstants.RoomType.ROOM_TYPE_VIDEO && it.can_create == 1) hasVideo = true
                    else if (it.id == ARouterConstants.RoomType.ROOM_TYPE_VOICE && it.can_create == 1) hasVoice = true
                }
            }

            when {
                // Only when both kinds are allowed does the user get to pick, through
                // CreateRoomSelectDialog; each dialog button opens the same creation route with
                // its own room type.
                hasVideo && hasVoice -> {
                    val dialog = CreateRoomSelectDialog(mActivity)
                    dialog.setCallback(object : CreateRoomSelectDialog.Callback {
                        override fun onVoiceClick(view: View) {
                            ARouter.getInstance().build("/voice/RoomCreateActivity")
                                .withInt(ARouterConstants.RoomType.ROOM_TYPE, ARouterConstants.RoomType.ROOM_TYPE_VOICE).navigation()
                        }

                        override fun onVideoClick(view: View) {
                            ARouter.getInstance().build("/voice/RoomCreateActivity")
                                .withInt(ARouterConstants.RoomType.ROOM_TYPE, ARouterConstants.RoomType.ROOM_TYPE_VIDEO).navigation()
                        }
                    })
                    dialog.show()
                }
                hasVideo -> {
                    ARouter.getInstance().build("/voice/RoomCreateActivity")
                        .withInt(ARouterConstants.RoomType.ROOM_TYPE, ARouterConstants.RoomType.ROOM_TYPE_VIDEO).navigation()
                }
                hasVoice -> {
                    ARouter.getInstance().build("/voice/RoomCreateActivity")
                        .withInt(ARouterConstants.RoomType.ROOM_TYPE, ARouterConstants.RoomType.ROOM_TYPE_VOICE).navigation()
                }
                else -> {
                    ToastUtils2.show("")
                }
            }
        })
        // Ask the media scanner to rescan the external storage root
        MediaScannerConnection.scanFile(
            context,
            arrayOf(Environment.getExternalStorageDirectory().absolutePath),
            null,
            null
        )
    }

    override fun showContent() {
        stateLayout.showContent()
    }

    override fun loading() {
        stateLayout.showLoading()
    }

    /**
     * With rooms already listed, the list stays visible and only a toast reports the lost
     * connection.
     */
    override fun errorNoNet() {
        if (mData.isEmpty()) {
            stateLayout.showError("", StateLayout.Error.NETWORK_UNAVILABLE)
        } else {
            ToastUtils2.showToast(NetworkR.string.netError_noNet)
        }
    }

    override fun errorNoData(error: StateLayout.Error) {
        // Load-more is turned off on any no-data error, even when rooms are already listed; it
        // comes back only through a later successful load.
        mMyRoomListAdapter.loadMoreComplete()
        mMyRoomListAdapter.setEnableLoadMore(false)
        if (mData.isEmpty()) {
            // DATA_ERROR shows a retry button, and the retry reloads the list. Every other error
            // is shown as DATA_NULL with no retry.
            when (error) {
                StateLayout.Error.DATA_ERROR -> {
                    stateLayout.showError(getString(R.string.room_list_data_error), StateLayout.Error.DATA_ERROR)
                    stateLayout.setRetryBtnVisibly(true)
                }
                else -> {
                    stateLayout.showError(getString(R.string.room_list_data_null), StateLayout.Error.DATA_NULL)
                    stateLayout.setRetryBtnVisibly(false)
                }
            }

        }
    }

    override fun showCreateRoomType(data: MutableList<CreateRoomType>) {
        // The cached list is replaced, not merged, so types missing from the latest response no
        // longer count when the create button is clicked.
        mCreateRoomTypes.clear()
        mCreateRoomTypes.addAll(data)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


}
