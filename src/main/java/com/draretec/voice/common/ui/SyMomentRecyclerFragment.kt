/*
 * Shows a paged feed of moments loaded from one of three sources, chosen by the "from" argument:
 * square, concern or a single user's posts. initView attaches the presenter, registers for
 * EventBus, reads the arguments, builds the list and asks for page 1. The presenter answers
 * through onMomentResult, which replaces mData on page 1 and appends to it on later pages.
 * Pull-to-refresh sets currentPage back to 1, and load-more increments it, before calling
 * requestData again. Taps on item children are checked for network and login before they act, and
 * EventBus events update comment counts or reload the list.
 */
package com.draretec.voice.common.ui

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
import com.draretec.voice.baselib.provider.route.NeedLoginService
import com.draretec.voice.baselib.provider.route.OpenRoomService
import com.draretec.voice.baselib.util.CommonUtil
import com.draretec.voice.baselib.util.LogUtils2
import com.draretec.voice.baselib.util.NetworkUtils2
import com.draretec.voice.baselib.RouterHelper
import com.draretec.voice.baselib.provider.SPManager
import com.draretec.voice.common.R
import com.draretec.voice.common.moment.SyMomentContact
import com.draretec.voice.common.moment.SyMomentPresenter
import com.draretec.voice.common.widget.ClassicsHeader
import com.draretec.voice.common.widget.SyMomentAdapter
import com.draretec.voice.common.widget.LoadMoreFooterView
import com.draretec.voice.common.util.LocalMediaFactory

import org.greenrobot.eventbus.ThreadMode
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * 动态列表页
 */
class SyMomentRecyclerFragment : BaseMVPFragment<SyMomentPresenter>(),
    SyMomentContact.View, OnMomentClickListener {

    /**
     * autoRefresh shows the header and fires the OnRefreshListener set in initView, so this
     * reloads from page 1 through the usual refresh path.
     */
    override fun refreshView() {
        LogUtils2.d("refreshview ")
        mRefreshLayout.autoRefresh()
    }

    override fun onConcernStatusChange(position: Int, isSuccess: Boolean) {

        // The concern state is applied after 500 ms on the view's queue rather than at once. The
        // position is re-checked against mData when the runnable runs.
        mRecyclerView.postDelayed(Runnable {
            if (position >= 0 && position < mData.size) {
                // A failed call stores false, so on failure the row shows as not concerned
                // whatever it showed before.
                mData[position].is_concern = isSuccess
                mAdapter?.notifyItemChanged(position)
            }
        }, 500)


    }

    /**
     * Parent passed to setEmptyView; the lazy lookup runs the first time initListView uses it.
     */
    private val viewRoot by lazy {
        findViewById2(R.id.common_moment_root) as ViewGroup
    }

    override fun onMomentResult(bean: SyMomentListBean?) {
        LogUtils2.d("onMomentResult  data" + bean?.list?.size)
        // Page 1 means a refresh: the list is replaced rather than extended, and the refresh
        // header must be closed.
        var isRefresh: Boolean = if (currentPage == 1) true else false
        if(isRefresh){
            // A failed refresh (null bean) empties the rows already shown, so stale items do not
            // stay under a finished refresh.
            if (bean == null) {
                if (!mData.isNullOrEmpty()) {
                    mData.clear()
                    mAdapter?.notifyDataSetChanged()
                }
            }
            mRefreshLayout.finishRefresh()
        }
        // The load-more footer is released on every result, including failures and refreshes.
        mAdapter?.loadMoreComplete()
        if (bean != null && bean.list != null) {
            bean.list?.let {
                if (isRefresh) {
                    mData.clear()
                    mData.addAll(it)
                    mAdapter?.notifyDataSetChanged()
                    mRecyclerView.scrollToPosition(0)
                } else {
                    val position = mData.size
                    mData.addAll(it)
                    mAdapter?.notifyDataSetChanged()
                }
                // A page with fewer than 10 items is taken as the last one; for example, page 3
                // returning 7 items is appended and the footer switches to its end state.
                if (it.size < 10) { //最后一页了
                    mAdapter?.loadMoreEnd()
                }
            }
        } else if (!isRefresh && mData.isNotEmpty()) {
            mAdapter?.loadMoreEnd()
        }

    }


    private val mRecyclerView by lazy {
        findViewById2(R.id.common_moment_recycler_view) as RecyclerView
    }
    /**
     * Built in initView from mData and from, so it stays null until then; every use goes through
     * ?.
     */
    private var mAdapter: SyMomentAdapter? = null
    private val mRefreshLayout by lazy {
        findViewById2(R.id.common_refresh_layout) as SmartRefreshLayout
    }
    private var userId = 0
    private var bottomSheetDialog: BottomSheetDialog? = null

    /**
     * elapsedRealtime of the last accepted praise tap, used to drop taps that come less than 1000
     * ms apart.
     */
    private var lastPraiseClickedTime: Long = 0

    override fun provideLayout(): Int {
        return R.layout.common_moment_recycler_layout
    }

    override fun onImageViewClick(urls: List<String>, selectIndex: Int) {
        if (urls.isNotEmpty()) {
            // The MIME type comes from the selected URL only and is used for every item in the
            // preview; selectIndex must be a valid index into urls, because only emptiness is
            // checked.
            var mimeType = PictureMimeType.fileToType(urls[selectIndex])

            PictureSelector.create(this)
                .themeStyle(R.style.picture_default_style)
                .openExternalPreview(selectIndex, urls.map { LocalMediaFactory.createLocalMedia(it, mimeType) })
        }

    }

    override fun userCommentResult(isSuccess: Boolean) {
    }

    override fun onVideoClick(videoUrl: String, coverUrl: String?) {
        if (videoUrl.isNotEmpty()) {
            PictureSelector.create(this).externalPictureVideo(videoUrl, coverUrl)
        }
    }

    override fun onPraiseStatusChange(position: Int, isSuccess: Boolean) {
    }

    override fun onCommentResult(data: SyMomentCommentListBean?) {
    }

    /**
     * The adapter is built with this same list, so it is cleared and refilled in place and then
     * notified, not reassigned.
     */
    private var mData = mutableListOf<SyMomentBean>()
    /**
     * Picks the presenter call in requestData, the adapter mode, the empty-view text and the
     * dataType that onCommentChange accepts.
     */
    private var from: String = CommonConstants.MomentType.MOMENT_FROM_SQUARE

    override fun initView(rootView: View) {
        // Order matters: from and userId must be read before initListView, because the adapter and
        // empty view depend on from, and the first requestData needs both.
        mPresenter?.attachView(this)
        // Registration here is paired with unregister in onDestroyView, so events are only
        // delivered while this view exists.
        EventBus.getDefault().register(this)

        from = arguments?.getString(CommonConstants.MomentType.MOMENT_FROM, CommonConstants.MomentType.MOMENT_FROM_SQUARE)
            ?: CommonConstants.MomentType.MOMENT_FROM_SQUARE
        // userId is used only for the person source; 0 when no argument is given.
        userId = arguments?.getInt(CommonConstants.MomentType.MOMENT_USER_ID, 0) ?: 0
        initListView()
        mRefreshLayout.setRefreshHeader(ClassicsHeader(context!!))
        mRefreshLayout.setHeaderHeight(60f)
        mRefreshLayout.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(it: RefreshLayout) {
                LogUtils2.d("setOnRefreshListener  ...")
                currentPage = 1
                requestData()
            }
        })
        requestData()
    }

    private fun requestData() {
        LogUtils2.d("requestData from =${from}")
        // A from value that matches none of the three sources sends no request, so the list stays
        // empty.
        if (from == CommonConstants.MomentType.MOMENT_FROM_SQUARE) {
            mPresenter?.let { presenter ->
                presenter.getMomentList(currentPage)
            }

        } else if (from == CommonConstants.MomentType.MOMENT_FROM_CONCERN) {
            mPresenter?.let { presenter ->
                presenter.getConcernMomentList(currentPage)
            }
        } else if (from == CommonConstants.MomentType.MOMENT_FROM_PERSON) {
            mPresenter?.let { presenter ->
                presenter.getUserMomentList(userId, currentPage)
            }
        }
    }


    /**
     * 1-based page index shared by the refresh listener (reset to 1), the load-more listener
     * (incremented) and onMomentResult (page 1 means replace).
     */
    private var currentPage = 1;

    private fun initListView() {
        mAdapter = SyMomentAdapter(mData, this, from)
        var layoutManager =
            com.draretec.voice.baselib.widget.WrapContentLinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        mRecyclerView.layoutManager = layoutManager
        // Turning off change animations stops notifyItemChanged from cross-fading a row on each
        // like or count update. The cast is guarded because the animator may not be a
        // SimpleItemAnimator.
        try {
            (mRecyclerView.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        } catch (e: Exception) {
            e.printStackTrace()
        }
        context?.let {
            mRecyclerView.addItemDecoration(
                CommonUtil.getRecyclerViewNoHeaderTailDivider(
                    it,
                    R.drawable.im_divider_eeeeee_line
                )
            )
        }

        // One empty view is shared by all sources; the blocks below set its icon, background, text
        // and recommend button for the current from.
        mAdapter?.setEmptyView(R.layout.im_concent_list_empty_view, viewRoot)
        mAdapter?.emptyView?.let { view ->
            view.findViewById<ImageView>(R.id.im_item_image)?.apply {
                if (from == CommonConstants.MomentType.MOMENT_FROM_PERSON) {
                    setBackgroundResource(R.drawable.common_moment_person_icon)
                } else {
                    setBackgroundResource(R.drawable.im_drawable_empty_view)
                }

            }
        }

        mAdapter?.emptyView?.let { view ->
            view.findViewById<RelativeLayout>(R.id.im_empty_layout)?.apply {
                setBackgroundColor(resources.getColor(R.color.color_f7f7f7))
            }
        }


        mAdapter?.emptyView?.let { view ->
            view.findViewById<TextView>(R.id.im_recommend_user)?.apply {
                setOnClickListener { }
            }
        }


        when (from) {
            CommonConstants.MomentType.MOMENT_FROM_SQUARE -> {
                mAdapter?.emptyView?.let { view ->
                    view.findViewById<TextView>(R.id.im_recommend_user)?.apply {
                        this.visibility = View.GONE
                    }
                }

                mAdapter?.emptyView?.let { view ->
                    view.findViewById<TextView>(R.id.im_item_name)?.apply {
                        this.text = "暂无内容"
                    }
                }

            }
            CommonConstants.MomentType.MOMENT_FROM_CONCERN -> {

                mAdapter?.emptyView?.let { view ->
                    view.findViewById<TextView>(R.id.im_recommend_user)?.apply {
                        this.visibility = View.VISIBLE
                    }


                }

                mAdapter?.emptyView?.let { view ->
                    view.findViewById<TextView>(R.id.im_item_name)?.apply {
                        this.text = "暂无内容，快去认识一些新朋友吧"
                    }
                }


            }
            CommonConstants.MomentType.MOMENT_FROM_PERSON -> {
                mAdapter?.emptyView?.let { view ->
                    view.findViewById<TextView>(R.id.im_recommend_user)?.apply {
                        this.visibility = View.GONE
                    }


                }

                mAdapter?.emptyView?.let { view ->
                    view.findViewById<TextView>(R.id.im_item_name)?.apply {
                        this.text = "快去发布你的第一个动态吧"
                    }
                }
            }
        }


        // The two lines after this read mData[position] and the id of the tapped view. Each branch
        // below first returns if there is no network or if needLogin reports the user must log in.
        mAdapter?.setOnItemChildClickListener { adapter, view, position ->
            val bean = mData[position]
            val viewId = view.id

            if (viewId == R.id.iv_concern_icon) {
                if (!NetworkUtils2.isNetworkConnected()) return@setOnItemChildClickListener
                if (needLogin()) return@setOnItemChildClickListener

                val user = bean.currentUser
                // A follow request is sent only for a user not already concerned; the result comes
                // back in onConcernStatusChange with the same position.
                if (user != null && !user.isConcern) {
                    mPresenter?.concernUser(position, user.userid)
                }


            } else if (viewId == R.id.iv_more_icon) {
                if (!NetworkUtils2.isNetworkConnected()) return@setOnItemChildClickListener
                if (needLogin()) return@setOnItemChildClickListener

                // Stored before the dialog opens, because the shared dialog's delete handler reads
                // this field when clicked. The menu opens only for the current user's own moment.
                mCurrentMomentsId = bean.momentsid.toString()
                val user = bean.currentUser
                if (user != null && user.userid == SPManager.getCurrentUserInfo()?.userid) {
                    showBottomDialog()
                }

            } else if (viewId == R.id.iv_living_icon) {
                if (!NetworkUtils2.isNetworkConnected()) return@setOnItemChildClickListener
                if (needLogin()) return@setOnItemChildClickListener

                var openRoomService =
                    ARouter.getInstance().build("/voice/openroom").navigation() as OpenRoomService
                openRoomService.openRoom(bean.streamer_roomid.toString(), from)

            } else if (viewId == R.id.ll_comment_root) {
                if (!NetworkUtils2.isNetworkConnected()) return@setOnItemChildClickListener
                if (needLogin()) return@setOnItemChildClickListener

                showCommentFragment(position, mData[position].comment_quantity)
            } else if (viewId == R.id.btn_say_hello) {
                if (!NetworkUtils2.isNetworkConnected()) return@setOnItemChildClickListener
                if (needLogin()) return@setOnItemChildClickListener



                var postcard = RouterHelper.build("/im/ChatActivity")?.withString(
                    "emId",
                    bean.currentUser?.em_username
                )
                postcard?.withParcelable("syUserBean", bean.currentUser)?.navigation()

            } else if (viewId == R.id.ll_praise_root) {
                if (!NetworkUtils2.isNetworkConnected()) return@setOnItemChildClickListener
                if (needLogin()) return@setOnItemChildClickListener

                // Taps within 1000 ms of the last accepted one are ignored, and only accepted taps
                // move the timestamp.
                if (SystemClock.elapsedRealtime() - lastPraiseClickedTime < 1000) return@setOnItemChildClickListener
                lastPraiseClickedTime = SystemClock.elapsedRealtime()

                // The action sent is the opposite of the current state: a liked moment sends
                // DISLIKE, an unliked one sends LIKE.
                val action: CommonConstants.PraiseAction = if (bean.like) {
                    CommonConstants.PraiseAction.DISLIKE
                } else {
                    CommonConstants.PraiseAction.LIKE
                }

                mPresenter?.praiseMoment(position, bean.momentsid.toString(), action) // 上报喜欢与不喜欢


                // The row is updated at once, without waiting for the server. For example,
                // like=true with 5 likes becomes false with 4; like=false with 0 becomes true with
                // 1. The count is never taken below 0.
                if (bean.like) {
                    mData[position].like = false
                    if (bean.like_quantity > 0) {
                        mData[position].like_quantity = bean.like_quantity - 1
                    }
                } else {
                    mData[position].like = true
                    mData[position].like_quantity = bean.like_quantity + 1
                }


                mAdapter?.notifyItemChanged(position)


            } else if (viewId == R.id.img_avatar) {
                if (!NetworkUtils2.isNetworkConnected()) return@setOnItemChildClickListener
                if (needLogin()) return@setOnItemChildClickListener

                val user = bean.currentUser
                if (user != null) {
                    val bundle = Bundle().apply {
                        putInt(CommonConstants.PERSON_KEY_USER_ID, user.userid)
                    }
                    var fragment =
                        ARouter.getInstance().build("/voice/PersonHomeFragment").navigation() as BaseFragment
                    BaseFragmentActivity.startWithArguments(
                        mActivity, fragment::class.java.name, bundle, null
                    )



                }
            }
        }



        mAdapter?.apply {
            bindToRecyclerView(mRecyclerView)
            setLoadMoreView(LoadMoreFooterView())
            // Each load-more bumps currentPage before requesting, so onMomentResult sees a page
            // above 1 and appends.
            setOnLoadMoreListener({
                currentPage++
                requestData()
            }, mRecyclerView)
        }

    }

    /**
     * 判断是否未登陆
     * */
    fun needLogin(): Boolean {
        // True means the user is not logged in; every child-click branch stops when it returns
        // true.
        val needLoginService =
            ARouter.getInstance().build("/voice/needlogin/init").navigation() as NeedLoginService
        return needLoginService.needLogin(mActivity)
    }

    /**
     * Id of the moment whose more menu was opened last; the delete action reads it when clicked.
     */
    private var mCurrentMomentsId: String = ""
    private fun showBottomDialog() {
        // The dialog and its listeners are built once and reused; because the delete listener
        // reads mCurrentMomentsId when clicked, it always acts on the latest selection.
        if (bottomSheetDialog == null) {
            bottomSheetDialog = BottomSheetDialog(context!!)
            val view = LayoutInflater.from(mActivity)
                .inflate(R.layout.common_dialog_delete_layout, null)

            view.findViewById<RelativeLayout>(R.id.rl_delete_layout)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        mPresenter?.deleteMoment(mCurrentMomentsId)
                        bottomSheetDialog?.cancel()
                    }

                })

            view.findViewById<TextView>(R.id.rl_cancel_layout)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        bottomSheetDialog?.cancel()
                    }

                })
            // The sheet container is found only after setContentView, and its background is made
            // transparent.
            bottomSheetDialog?.setContentView(view)
            //去除半透明阴影
            (bottomSheetDialog!!.delegate.findViewById<View>(R.id.design_bottom_sheet) as FrameLayout).setBackgroundColor(
                activity!!.resources.getColor(android.R.color.transparent)
            )
        }
        bottomSheetDialog?.show()
    }

    private fun showCommentFragment(position: Int, number: Int) {
        val fragment = SyCommentRecyclerFragment()
        val bundle = Bundle()
        // Passes the current count, row position, moment id and source type; request code 1 is
        // used for the result.
        bundle.putInt("current_number", number)
        bundle.putInt("current_position", position)
        bundle.putInt("current_id", mData[position].momentsid)
        bundle.putString("current_type", from)
        TransparentFragmentActivity.startForResult(
            mActivity, fragment::class.java.name, bundle, 1, null
        )
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCommentChange(event: CommentUpdateEvent) {
        LogUtils2.d("onCommentChange  event=${event} ${event.number} ${event.dataType}" + "  position=${event.position}" + "   mData.size=${mData.size} ${mData.getOrNull(0)?.currentUser?.username}")
        // Only events whose position is inside mData and whose dataType equals from are applied,
        // so a count from another feed type is ignored. The write is posted to the RecyclerView's
        // queue.
        if (event.position >= 0 && event.position < mData.size && event.dataType == from) {
            mRecyclerView.post(Runnable {
                mData[event.position].comment_quantity = event.number
                mAdapter?.notifyItemChanged(event.position)
            })
        }

    }


    override fun onDestroyView() {
        super.onDestroyView()
        // Matches the register call in initView; events after the view is destroyed no longer
        // reach the fields.
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLoginChange(loginEvent: LoginChangeEvent) {
        LogUtils2.d("loginEvent    mData.size=${mData.size}")
        // A login change reloads the whole list from page 1 through refreshView.
        refreshView()

    }
}
