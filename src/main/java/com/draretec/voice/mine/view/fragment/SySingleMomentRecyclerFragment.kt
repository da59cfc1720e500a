/*
 * Shows one moment, passed in the fragment arguments under "moment", in a pull-to-refresh list
 * that reuses the moment adapter, and turns taps on the row's child views into presenter calls,
 * screens and dialogs. initView attaches the presenter, registers with EventBus, reads the source,
 * builds the list, then feeds the moment into onMomentResult as a one-item page. A pull-to-refresh
 * only repeats that local feed and never fetches the moment again. mData is shared by the adapter,
 * the click handlers and both EventBus callbacks, and each change to it is followed by an adapter
 * notify.
 */
package com.draretec.voice.mine.view.fragment

import android.os.Bundle
import android.os.SystemClock
import android.support.design.widget.BottomSheetDialog
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SimpleItemAnimator
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.alibaba.android.arouter.launcher.ARouter
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.draretec.voice.baselib.RouterHelper
import com.draretec.voice.baselib.base.BaseFragment
import com.draretec.voice.baselib.base.BaseFragmentActivity
import com.draretec.voice.baselib.base.BaseMVPFragment
import com.draretec.voice.baselib.base.TransparentFragmentActivity
import com.draretec.voice.baselib.bean.CommentUpdateEvent
import com.draretec.voice.baselib.bean.LoginChangeEvent
import com.draretec.voice.baselib.bean.SyMomentBean
import com.draretec.voice.baselib.bean.SyMomentCommentListBean
import com.draretec.voice.baselib.bean.SyMomentListBean
import com.draretec.voice.baselib.constants.CommonConstants
import com.draretec.voice.baselib.constants.CommonConstants.MomentType.MOMENT_FROM_CONCERN
import com.draretec.voice.baselib.constants.CommonConstants.MomentType.MOMENT_FROM
import com.draretec.voice.baselib.constants.CommonConstants.MomentType.MOMENT_FROM_PERSON
import com.draretec.voice.baselib.constants.CommonConstants.MomentType.MOMENT_FROM_SQUARE
import com.draretec.voice.baselib.constants.CommonConstants.MomentType.MOMENT_USER_ID
import com.draretec.voice.baselib.constants.CommonConstants.PraiseAction.DISLIKE
import com.draretec.voice.baselib.constants.CommonConstants.PraiseAction.LIKE
import com.draretec.voice.baselib.provider.SPManager
import com.draretec.voice.baselib.provider.route.NeedLoginService
import com.draretec.voice.baselib.provider.route.OpenRoomService
import com.draretec.voice.baselib.util.CommonUtil
import com.draretec.voice.baselib.util.LogUtils2.log
import com.draretec.voice.baselib.util.NetworkUtils2
import com.draretec.voice.baselib.widget.WrapContentLinearLayoutManager
import com.draretec.voice.common.R
import com.draretec.voice.common.util.LocalMediaFactory
import com.draretec.voice.common.moment.SyMomentContact
import com.draretec.voice.common.moment.SyMomentPresenter
import com.draretec.voice.common.ui.OnMomentClickListener
import com.draretec.voice.common.ui.SyCommentRecyclerFragment
import com.draretec.voice.common.widget.ClassicsHeader
import com.draretec.voice.common.widget.SyMomentAdapter

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 *  单个动态列表
 *
 */

class SySingleMomentRecyclerFragment : BaseMVPFragment<SyMomentPresenter>(), SyMomentContact.View, OnMomentClickListener {

    /**
     * These views are looked up lazily on first use, so nothing may touch them before the layout
     * is inflated; initView is the first caller.
     */
    private val viewRoot: ViewGroup by lazy { findViewById2(R.id.common_moment_root) as ViewGroup }
    private val mRecyclerView by lazy { findViewById2(R.id.common_moment_recycler_view) as RecyclerView }
    private val mRefreshLayout by lazy { findViewById2(R.id.common_refresh_layout) as SmartRefreshLayout }
    /**
     * Null when the arguments or the "moment" key are missing; requestData then feeds nothing and
     * the empty view stays visible.
     */
    val mMoment: SyMomentBean? by lazy { arguments?.getParcelable<SyMomentBean>("moment") }

    private var mAdapter: SyMomentAdapter? = null
    private var bottomSheetDialog: BottomSheetDialog? = null

    private var from = MOMENT_FROM_SQUARE // 列表来源
    private var mCurrentMomentsId = 0
    /**
     * Measured with elapsedRealtime; starting at 0 lets the first praise tap through.
     */
    private var lastPraiseClickedTime: Long = 0 // 上一次点击赞的时间

    /**
     * The adapter is given this same list instance, so it is changed in place with clear and
     * addAll and never reassigned; a new list would leave the adapter showing the old one.
     */
    private var mData: MutableList<SyMomentBean> = mutableListOf()

    override fun provideLayout(): Int {
        return R.layout.common_moment_recycler_layout
    }

    override fun initView(rootView: View) {
        // Attached before any click handler can call the presenter.
        mPresenter?.attachView(this)
        // Paired with the unregister in onDestroyView.
        EventBus.getDefault().register(this)

        // Falls back to MOMENT_FROM_SQUARE both when the key is absent and when arguments are null. The
        // value also picks the empty-view text and travels with room and comment requests.
        from = arguments?.getString(MOMENT_FROM, MOMENT_FROM_SQUARE) ?: MOMENT_FROM_SQUARE
        mCurrentMomentsId = arguments?.getInt(MOMENT_USER_ID, 0) ?: 0
        // Must run after from is read, because the adapter and the empty-view text both depend on
        // it.
        initListView()

        // context!! throws if the fragment is not attached at this point.
        mRefreshLayout.setRefreshHeader(ClassicsHeader(context!!))
        mRefreshLayout.setHeaderHeight(60.0f)
        mRefreshLayout.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshlayout: RefreshLayout) {
                log("setOnRefreshListener  ...")
                // Resetting to 1 makes onMomentResult take its refresh branch, which finishes the
                // header animation.
                currentPage = 1
                requestData()
            }
        })
        // The first load is synchronous, because requestData only wraps the local moment.
        requestData()
        //如果有评论的需要自动刷开
        if ((mMoment?.comment_quantity ?: 0) > 0) {
            // Posting waits until row 0 is laid out; before that getViewByPosition returns null
            // and the click would be skipped. The simulated click goes through the same network
            // and login checks as a real tap.
            mRecyclerView.post {
                mAdapter?.getViewByPosition(0, R.id.ll_comment_root)?.performClick()
            }
        }
    }

    /**
     * Only ever set to 1 in this class, so onMomentResult always takes the refresh path here.
     */
    private var currentPage = 1
    /**
     * Holds the momentsid of the row last opened through the more icon, as a string; the delete
     * action in showBottomDialog passes it to deleteMoment.
     */
    private var userId: String = ""

    /**
     * Wraps mMoment in a one-element SyMomentListBean and hands it to onMomentResult, the same
     * entry point the presenter uses.
     */
    private fun requestData() {
        log("requestData from = single")
        mMoment?.let {
            onMomentResult(SyMomentListBean(listOf(it)))
        }
    }

    /**
     * autoRefresh plays the header animation and fires the onRefresh listener set in initView,
     * which resets the page and feeds the moment again.
     */
    override fun refreshView() {
        log("refreshview ")
        mRefreshLayout.autoRefresh()
    }

    /**
     * The praise tap handler has already changed the row before the request; this callback leaves
     * the row as it is.
     */
    override fun onPraiseStatusChange(position: Int, isSuccess: Boolean) {
    }

    override fun onConcernStatusChange(position: Int, isSuccess: Boolean) {
        // Applied after a half-second delay and only then refreshes the row. The position is
        // re-checked against mData when the delay ends.
        mRecyclerView.postDelayed({
            if (position >= 0 && position < mData.size) {
                mData[position].is_concern = isSuccess
                mAdapter?.notifyItemChanged(position)
            }
        }, 500)
    }

    override fun onCommentResult(data: SyMomentCommentListBean?) {
    }

    override fun userCommentResult(isSuccess: Boolean) {
    }

    /**
     * On a refresh page, null data clears the list and finishRefresh stops the header; a non-null
     * list replaces mData and scrolls to the top. For example, one moment gives mData of size 1,
     * and since 1 < 10 loadMoreComplete runs.
     */
    override fun onMomentResult(data: SyMomentListBean?) {
        log("onMomentResult  data" + data?.list?.size)
        var isRefreshPage = currentPage == 1
        if (isRefreshPage) {
            if (data == null) {
                if (!mData.isEmpty()) {
                    mData.clear()
                    mAdapter?.notifyDataSetChanged()
                }
            }
            // Called for both null and non-null data, so the header never stays spinning after a
            // refresh.
            mRefreshLayout.finishRefresh()
        }
        mAdapter?.loadMoreComplete()
        data?.let { bean ->
            bean.list?.let { listBean ->
                if (isRefreshPage) { //刷新
                    mData.clear()
                    mData.addAll(listBean)
                    mAdapter?.notifyDataSetChanged()
                    mRecyclerView.scrollToPosition(0)
                } else { //加载更多
                    val sizeBefore = mData.size
                    mData.addAll(listBean)
                    mAdapter?.notifyDataSetChanged()
                }
                // A page of fewer than 10 items, like the single moment here, ends loading with
                // loadMoreComplete.
                if (listBean.size < 10) {
                    mAdapter?.loadMoreComplete()
                }
                // Returning skips the loadMoreEnd check below, which only runs when data or its
                // list is null.
                return
            }
        }
        // Only a later page that came back empty, while rows already exist, marks the list as
        // ended.
        if (!isRefreshPage && !mData.isEmpty()) {
            mAdapter?.loadMoreEnd()
        }
    }

    private fun initListView() {
        mAdapter = SyMomentAdapter(mData, this@SySingleMomentRecyclerFragment, from)
        mRecyclerView.layoutManager = WrapContentLinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        // The cast throws if the animator is not a SimpleItemAnimator; the catch keeps list setup
        // going. Turning off change animations stops notifyItemChanged from cross-fading the row.
        try {
            (mRecyclerView.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        } catch (e: Exception) {
            e.printStackTrace()
        }
        context?.let { mRecyclerView.addItemDecoration(CommonUtil.getRecyclerViewNoHeaderTailDivider(it, R.drawable.im_divider_eeeeee_line)) }
        // The empty view is inflated into viewRoot and shown while mData is empty, for example
        // when mMoment is null.
        mAdapter?.setEmptyView(R.layout.im_concent_list_empty_view, viewRoot)
        mAdapter?.emptyView?.findViewById<ImageView>(R.id.im_item_image)?.apply {
            if (from == MOMENT_FROM_PERSON) {
                setBackgroundResource(R.drawable.common_moment_person_icon)
            } else {
                setBackgroundResource(R.drawable.im_drawable_empty_view)
            }
        }
        mAdapter?.emptyView?.findViewById<RelativeLayout>(R.id.im_empty_layout)?.apply {
            setBackgroundColor(this@SySingleMomentRecyclerFragment.resources.getColor(R.color.color_f7f7f7))
        }
        val recommendUserView = mAdapter?.emptyView?.findViewById<TextView>(R.id.im_recommend_user)
        recommendUserView?.setOnClickListener { }

        // Any other from value keeps the layout's own empty text and the recommend view's default
        // visibility.
        if (from == MOMENT_FROM_SQUARE) {
            recommendUserView?.visibility = View.GONE
            mAdapter?.emptyView?.findViewById<TextView>(R.id.im_item_name)?.text = "暂无内容"
        } else if (from == MOMENT_FROM_CONCERN) {
            recommendUserView?.visibility = View.VISIBLE
            mAdapter?.emptyView?.findViewById<TextView>(R.id.im_item_name)?.text = "暂无内容，快去认识一些新朋友吧"
        } else if (from == MOMENT_FROM_PERSON) {
            recommendUserView?.visibility = View.GONE
            mAdapter?.emptyView?.findViewById<TextView>(R.id.im_item_name)?.text = "快去发布你的第一个动态吧"
        }

        mAdapter?.setOnItemChildClickListener { adapter, view, position ->
            val data = mData[position]
            when (view.id) {
                R.id.iv_concern_icon -> {
                   // Each branch checks the network first and then login; when needLogin returns
                   // true the action stops.
                   if (!NetworkUtils2.isNetworkConnected()){
                       return@setOnItemChildClickListener
                   }
                    if (needLogin()) { //没有登陆的情况
                        return@setOnItemChildClickListener
                    }

                    data.currentUser?.let { user ->
                        if (!user.isConcern) { //关注
                            mPresenter?.concernUser(position, user.userid)
                        }
                    }
                }

                R.id.iv_more_icon -> {
                    if (!NetworkUtils2.isNetworkConnected()){
                        return@setOnItemChildClickListener
                    }
                    if (needLogin()) { //没有登陆的情况
                        return@setOnItemChildClickListener
                    }
                    // Set before the ownership check, so it updates even when the tapped moment
                    // belongs to someone else and no dialog opens.
                    userId = data.momentsid.toString()
                    data.currentUser?.let { user ->
                        if (user.userid == SPManager.getCurrentUserInfo()?.userid) {
                            // The delete sheet opens only when the moment's user matches the
                            // stored current user.
                            showBottomDialog()
                        }
                    }
                }

                R.id.iv_living_icon -> {
                    if (!NetworkUtils2.isNetworkConnected()){
                        return@setOnItemChildClickListener
                    }
                    if (needLogin()) { //没有登陆的情况
                        return@setOnItemChildClickListener
                    }
                    val openRoom = ARouter.getInstance().build("/voice/openroom").navigation() as OpenRoomService
                    openRoom.openRoom(data.streamer_roomid.toString(), from)
                }

                R.id.ll_comment_root -> {
                    if (!NetworkUtils2.isNetworkConnected()){
                        return@setOnItemChildClickListener
                    }
                    if (needLogin()) { //没有登陆的情况
                        return@setOnItemChildClickListener
                    }
                    // Passes the row's current comment count and its position so the comment
                    // screen can send them back in CommentUpdateEvent.
                    showCommentFragment(position, mData[position].comment_quantity)
                }

                R.id.btn_say_hello -> {
                    if (!NetworkUtils2.isNetworkConnected()){
                        return@setOnItemChildClickListener
                    }
                    if (needLogin()) { //没有登陆的情况
                        return@setOnItemChildClickListener
                    }
                    RouterHelper.build("/im/ChatActivity")?.withString("emId", data?.currentUser?.em_username)
                            ?.withParcelable("syUserBean", data?.currentUser)?.navigation()
                }

                R.id.ll_praise_root -> {
                    if (!NetworkUtils2.isNetworkConnected()){
                        return@setOnItemChildClickListener
                    }
                    if (needLogin()) { //没有登陆的情况
                        return@setOnItemChildClickListener
                    }

                    // Accepted taps at 5000 ms and then 5600 ms: the second is dropped, since 600
                    // < 1000; a tap at 6100 passes, since 1100 ≥ 1000. Dropped taps do not reset
                    // the timer.
                    if (SystemClock.elapsedRealtime() - lastPraiseClickedTime < 1000) {
                        return@setOnItemChildClickListener  //一秒钟内只能点一次赞
                    }
                    lastPraiseClickedTime = SystemClock.elapsedRealtime()
                    // The action is chosen from the state before the toggle and sent before the
                    // row is updated locally.
                    val currentStatus = if (data.like) {
                        DISLIKE
                    } else {
                        LIKE
                    }
                    mPresenter?.praiseMoment(position, data.momentsid.toString(), currentStatus)

                    //UI上的效果
                    if (data.like) {//赞过再点是取消
                        mData[position].like = false
                        // Keeps the count at zero or above; an unlike with like_quantity 0 leaves
                        // it at 0.
                        if (data.like_quantity > 0) { //0的时候，点击了取消操作
                            mData[position].like_quantity = data.like_quantity - 1
                        }
                    } else {
                        mData[position].like = true
                        mData[position].like_quantity = data.like_quantity + 1
                    }
                    // Change animations were turned off in initListView, so this redraws the row
                    // without a flash.
                    mAdapter?.notifyItemChanged(position)
                }

                R.id.img_avatar -> {
                    if (!NetworkUtils2.isNetworkConnected()){
                        return@setOnItemChildClickListener
                    }
                    if (needLogin()) { //没有登陆的情况
                        return@setOnItemChildClickListener
                    }
                    var currentUser = data.currentUser
                    currentUser?.let {
                        var bundle = Bundle()
                        bundle.putInt(CommonConstants.PERSON_KEY_USER_ID, it.userid)
                        // The routed fragment instance is used only for its class name;
                        // BaseFragmentActivity creates the screen from that name and the bundle.
                        val navigation = ARouter.getInstance().build("/voice/PersonHomeFragment").navigation() as BaseFragment
                        BaseFragmentActivity.startWithArguments(mActivity, navigation.javaClass.name, bundle)
                    }
                }
            }
        }
        // Bound last, so the listeners and the empty view are already in place when the list first
        // draws.
        mAdapter?.bindToRecyclerView(mRecyclerView)
    }

    //底部弹出删除的框
    private fun showBottomDialog() {
        // The dialog is built once and reused. The delete listener reads userId when tapped, so it
        // acts on the row most recently opened through the more icon.
        if (null == bottomSheetDialog) {
            bottomSheetDialog = BottomSheetDialog(context!!)
            var contentView = LayoutInflater.from(mActivity)
                    .inflate(R.layout.common_dialog_delete_layout, null)
            contentView.findViewById<RelativeLayout>(R.id.rl_delete_layout)
                    .setOnClickListener {
                        mPresenter?.deleteMoment(userId)
                        bottomSheetDialog?.cancel()
                    }
            contentView.findViewById<TextView>(R.id.rl_cancel_layout)
                    .setOnClickListener {
                        bottomSheetDialog?.cancel()
                    }
            bottomSheetDialog?.setContentView(contentView)
            // The sheet frame is made transparent so the inflated layout's own background shows;
            // the !! throws if that frame is missing.
            bottomSheetDialog!!.delegate.findViewById<FrameLayout>(R.id.design_bottom_sheet)!!
                    .setBackgroundColor(activity!!.resources.getColor(android.R.color.transparent))
        }
        bottomSheetDialog?.show()
    }

    //打开评论的界面
    private fun showCommentFragment(position: Int, numer: Int) {
        // Instantiated only for its class name; the transparent activity builds its own instance
        // from that name and the bundle.
        var commentFragment = SyCommentRecyclerFragment()

        var bundle = Bundle()
        bundle.putInt("current_number", numer)
        bundle.putInt("current_position", position)
        bundle.putInt("current_id", mData[position].momentsid)
        bundle.putString("current_type", from)
        // Request code 1. Comment count changes reach this list through onCommentChange and not
        // through this class.
        TransparentFragmentActivity.startForResultFromFragment(mActivity, commentFragment.javaClass.name, bundle, 1)
    }

    /**
     * 接收评论更新了的信息
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCommentChange(event: CommentUpdateEvent) {
        log("onCommentChange  event=" + event + " " + event.number + " " + event.dataType + "  position=" + event.position + "   mData.size=" + mData.size + " " + mData[0].currentUser?.username)

        // Applies only to events for this list's source with a position inside mData; all others
        // are ignored. The update is posted to the RecyclerView, so it runs after the current
        // layout pass.
        if (event.position in 0 until mData.size && event.dataType == from) {
            mRecyclerView.post {
                mData[event.position].comment_quantity = event.number
                mAdapter?.notifyItemChanged(event.position)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Unregistered with the view, while registration happens in initView, so each view
        // recreation registers again.
        EventBus.getDefault().unregister(this)
    }

    override fun onImageViewClick(urls: List<String>, selectIndex: Int) {
        if (urls.isNotEmpty()) {
            // The type is worked out from the selected URL only and then applied to every URL in
            // the preview list; selectIndex must be a valid index into urls.
            var type = PictureMimeType.fileToType(urls[selectIndex])
            PictureSelector.create(this@SySingleMomentRecyclerFragment)
                    .themeStyle(R.style.picture_default_style)
                    .openExternalPreview(
                            selectIndex,
                            urls.map {
                                LocalMediaFactory.createLocalMedia(it, type)
                            }
                    )
        }
    }

    /**
     * 视频显示
     * 显示视频
     */
    override fun onVideoClick(videoUrl: String, coverUrl: String?) {
        // An empty URL is ignored; the cover may be null.
        if (videoUrl.isNotEmpty()) {
            PictureSelector
                    .create(this@SySingleMomentRecyclerFragment)
                    .externalPictureVideo(videoUrl, coverUrl)
        }
    }

    /**
     * 接收登陆后的处理
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLoginChange(loginEvent: LoginChangeEvent) {
        log("loginEvent    mData.size=" + mData.size)
        // Feeds the same moment again so the rows redraw under the new login state.
        refreshView()
    }

    //需要登录吗？
    fun needLogin():Boolean{
        val needLoginService = ARouter.getInstance().build("/voice/needlogin/init")
                .navigation() as NeedLoginService
        // True means the user is not logged in yet, and every caller stops its action.
        return needLoginService.needLogin(mActivity)
    }
}
