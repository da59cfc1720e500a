/*
 * Shows a panel for an anchor's fan group that offers either a join screen (pricing grid plus
 * introduction cards) or, for members, a level, progress, task and renewal screen. A host supplies
 * data through setTaskData, and initView or onHiddenChanged render it: initCommonInfo runs first,
 * then either initGradeInfo with initTaskView or initIntroduceView. Purchases and member-ranking
 * requests go to the presenter, which answers through buyLoveTeamSuccess, showCharge or
 * initLoveTeamMember. Three sibling layouts (tasks, member board, rules web page) are switched by
 * click handlers, showMainView and backPressed. Both pricing grids share buyAdapter, buyList and
 * mMenuCheckPosition, while mTaskView switches between introduceAdapter and taskAdapter.
 */
package com.draretec.video.lib.ui.fragment

import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.le.a.config.AppConfig
import com.draretec.video.lib.R
import com.draretec.video.lib.bean.LoveTeamBaseInfo
import com.draretec.video.lib.bean.LoveTeamFansBean
import com.draretec.video.lib.bean.LoveTeamFansListBean
import com.draretec.video.lib.bean.LoveTeamGradeInfo
import com.draretec.video.lib.bean.LoveTeamIntroduceBean
import com.draretec.video.lib.bean.LoveTeamMenuBean
import com.draretec.video.lib.bean.LoveTeamTaskBean
import com.draretec.video.lib.ui.adapter.LoveTeamIntroduceAdapter
import com.draretec.video.lib.ui.adapter.LoveTeamMemberAdapter
import com.draretec.video.lib.ui.adapter.LoveTeamMenuAdapter
import com.draretec.video.lib.ui.adapter.LoveTeamTaskAdapter
import com.draretec.video.lib.ui.contact.VideoRoomLoveTeamContact
import com.draretec.video.lib.ui.presenter.VideoRoomLoveTeamPresenter
import com.draretec.video.lib.widget.TeamMemberBoardLayout
import com.draretec.voice.baselib.base.BaseFragment
import com.draretec.voice.baselib.base.BaseFragmentActivity
import com.draretec.voice.baselib.base.BaseMVPFragment
import com.draretec.voice.baselib.constants.CommonConstants
import com.draretec.voice.baselib.h5.BridgeWebViewClient
import com.draretec.voice.baselib.provider.SPManager
import com.draretec.voice.baselib.util.CommonDialog
import com.draretec.voice.baselib.util.DensityUtils
import com.draretec.voice.baselib.util.ImgLoader as ImageLoader
import com.draretec.voice.baselib.util.LogUtils2 as LogUtils
import com.draretec.voice.baselib.widget.SpaceItemDecoration
import wendu.dsbridge.DWebView

/**
 * Acts as the view side of VideoRoomLoveTeamContact and is hidden or shown by fragment
 * transactions rather than recreated, so most rendering is repeated on every show.
 */
class VideoRoomLoveTeamFragment : BaseMVPFragment<VideoRoomLoveTeamPresenter>(), VideoRoomLoveTeamContact.View {

    /**
     * Set by setTaskData or buyLoveTeamSuccess. Status "1" selects the member screen, and status
     * "0" hides the user's own row on the member board.
     */
    private var mBaseInfo: LoveTeamBaseInfo? = null
    private var mGradeInfo: LoveTeamGradeInfo? = null
    /**
     * A value of 0 means no anchor is set, and avatar clicks are then ignored.
     */
    private var mAnchorID = 0
    /**
     * Index into buyList of the selected pricing option. Both the buy and renew buttons read it,
     * and each render resets it to 0.
     */
    private var mMenuCheckPosition: Int = 0
    /**
     * Makes the web view's one-time setup and page load run only on the first rules visit.
     */
    private var webViewHasInit = false
    /**
     * Guards the one-time grid setup of mMenuView, because adding the item decoration again would
     * stack a second set of offsets.
     */
    private var viewHasInit = false
    /**
     * Same guard as viewHasInit, applied to mRenewMenuView.
     */
    private var taskViewHasInit = false
    private var mCallBack: CallBack? = null
    /**
     * Each lookup runs on first access, so these properties are valid only after the layout is
     * inflated. A missing id makes the cast throw.
     */
    private val mRootLayout by lazy { findViewById(R.id.love_team_root_layout) as LinearLayout }
    private val mContainerView by lazy { findViewById(R.id.love_team_view) as RelativeLayout }
    private val mTaskLayout by lazy { findViewById(R.id.love_team_task_layout) as RelativeLayout }
    private val mMemberLayout by lazy { findViewById(R.id.love_team_member_layout) as RelativeLayout }
    private val mRoleLayout by lazy { findViewById(R.id.love_team_role_layout) as LinearLayout }
    private val mUpgradeLayout by lazy { findViewById(R.id.love_team_upgrade_layout) as LinearLayout }
    private val mUpgradeInfo by lazy { findViewById(R.id.love_team_upgrade_info) as TextView }
    private val mUpgradeRate by lazy { findViewById(R.id.love_team_upgrade_rate) as ImageView }
    private val mUpgardeRateInfo by lazy { findViewById(R.id.love_team_upgrade_rate_info) as TextView }
    private val mUpgradeRateLayout by lazy { findViewById(R.id.love_team_upgrade_rate_layout) as LinearLayout }
    private val mLevelNow by lazy { findViewById(R.id.love_team_level_now) as TextView }
    private val mLevelNext by lazy { findViewById(R.id.love_team_level_next) as TextView }
    private val mIconName by lazy { findViewById(R.id.love_team_icon_name) as TextView }
    private val mIconGrade by lazy { findViewById(R.id.love_team_icon_grade) as TextView }
    private val mTaskView by lazy { findViewById(R.id.love_team_task_view) as RecyclerView }
    private val mBuyLayout by lazy { findViewById(R.id.love_team_buy_layout) as LinearLayout }
    private val mMenuView by lazy { findViewById(R.id.love_team_buy_menu_view) as RecyclerView }
    private val mBuyBtn by lazy { findViewById(R.id.love_team_buy_btn) as TextView }
    private val mEmptyBlock by lazy { findViewById(R.id.love_team_empty_block) as View }
    private val mRenewLayout by lazy { findViewById(R.id.love_team_renew_layout) as LinearLayout }
    private val mRenewBtn by lazy { findViewById(R.id.love_team_renew_btn) as TextView }
    private val mRenewMenuView by lazy { findViewById(R.id.love_team_renew_menu_view) as RecyclerView }
    private val mDeathLine by lazy { findViewById(R.id.love_team_death_line) as TextView }
    private val mQuestionBtn by lazy { findViewById(R.id.love_team_question) as ImageView }
    private val mTeamName by lazy { findViewById(R.id.love_team_team_name) as TextView }
    private val mAnchorImg by lazy { findViewById(R.id.love_team_user_img) as ImageView }
    private val mTeamMember by lazy { findViewById(R.id.love_team_team_member_num) as TextView }
    private val mTeamBoard by lazy { findViewById(R.id.love_team_member_board) as TeamMemberBoardLayout }
    // 成员排行榜--------------------
    private val mMemberBack by lazy { findViewById(R.id.love_team_member_back) as LinearLayout }
    private val mMemberNum by lazy { findViewById(R.id.love_team_member_title_board_num) as TextView }
    private val mMemberEmptyLayout by lazy { findViewById(R.id.love_team_member_empty) as LinearLayout }
    private val mMemberShowLayout by lazy { findViewById(R.id.love_team_member_container_layout) as LinearLayout }
    private val mMemberUserInfoLayout by lazy { findViewById(R.id.love_team_member_user_info) as LinearLayout }
    private val mMemberUserImg by lazy { findViewById(R.id.love_team_member_user_icon) as ImageView }
    private val mMemberUserName by lazy { findViewById(R.id.love_team_member_user_name) as TextView }
    private val mMemberTeamName by lazy { findViewById(R.id.love_team_member_user_team_name) as TextView }
    private val mMemberTeamGrade by lazy { findViewById(R.id.love_team_member_user_team_grade) as TextView }
    private val mMemberQmdNum by lazy { findViewById(R.id.love_team_member_qmd_num) as TextView }
    private val mMemberBoardNum by lazy { findViewById(R.id.love_team_member_board_num) as TextView }
    private val mMemberBoardRecyclerView by lazy { findViewById(R.id.love_team_member_board_view) as RecyclerView }
    private val mRoleTitleBack by lazy { findViewById(R.id.love_team_role_title_back) as LinearLayout }
    private val mRoleTitle by lazy { findViewById(R.id.love_team_role_title) as TextView }
    private val mWebView by lazy { findViewById(R.id.love_team_role_web_view) as DWebView }
    private val mProgressBar by lazy { findViewById(R.id.love_team_role_progressbar) as ProgressBar }
    /**
     * One adapter instance serves both the buy grid and the renew grid, so both always show the
     * same options and selection.
     */
    private val buyAdapter: LoveTeamMenuAdapter = LoveTeamMenuAdapter(emptyList())
    private val introduceAdapter: LoveTeamIntroduceAdapter = LoveTeamIntroduceAdapter(emptyList())
    private val taskAdapter: LoveTeamTaskAdapter = LoveTeamTaskAdapter(mutableListOf())
    private val memberAdapter: LoveTeamMemberAdapter = LoveTeamMemberAdapter(mutableListOf())
    /**
     * A local copy of the task list, so the task click handler can map an adapter position to its
     * task_type.
     */
    private val taskList: MutableList<LoveTeamTaskBean> = mutableListOf()
    private val introduceList: MutableList<LoveTeamIntroduceBean> = mutableListOf()
    private val buyList: MutableList<LoveTeamMenuBean> = mutableListOf()
    /**
     * Loaded into the rules web view on its first display only.
     */
    private var mRoleUrl = "http://app.example/web/love-team-rules"
    /**
     * Set by the host and returned to the presenter through getChannelID.
     */
    private var mChannel = ""

    /**
     * Delegates to the base fragment's findView, so the lazy properties above read like platform
     * lookups.
     */
    private fun findViewById(id: Int): View? = findView(id)

    override fun provideLayout(): Int = R.layout.fragment_video_room_love_team_layout

    /**
     * Attaches the presenter, builds the three fixed introduction cards and registers listeners,
     * then renders whatever data setTaskData has already stored.
     */
    override fun initView(rootView: View) {
        mPresenter?.attachView(this)
        // Clearing first keeps exactly three cards if the view is created again.
        introduceList.clear()
        introduceList.add(
            LoveTeamIntroduceBean(
                "专属粉丝铭牌，彰显身份",
                "入团即可开启", R.drawable.video_room_love_team_introduce_bg_1
            )
        )
        introduceList.add(
            LoveTeamIntroduceBean(
                "定制专属礼物，更受关注",
                "增长亲密度，解锁更多礼物", R.drawable.video_room_love_team_introduce_bg_2
            )
        )
        introduceList.add(
            LoveTeamIntroduceBean(
                "更多专属特权",
                "入团了解", R.drawable.video_room_love_team_introduce_bg_3
            )
        )
        mTaskView.isNestedScrollingEnabled = false
        initListener()

        // If setTaskData has not run yet, nothing is rendered here. onHiddenChanged renders once
        // the fragment is shown with data.
        val info = mBaseInfo ?: return
        initCommonInfo(info)
        // The member screen needs status "1" and a non-null task list. A member whose grade info
        // or task list is missing falls back to the join screen.
        if (info.status == "1" && mGradeInfo != null && mGradeInfo!!.task_list != null) {
            initGradeInfo(info, mGradeInfo!!)
            initTaskView(mGradeInfo!!.task_list!!)
            // Set after initTaskView so that first call still performs the renew grid's one-time
            // setup.
            taskViewHasInit = true
        } else {
            initIntroduceView()
            viewHasInit = true
        }
    }

    /**
     * On each show it returns to the task layout, so a member board or rules page left open does
     * not reappear, then re-renders from the latest stored data.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            showMainView()
            val info = mBaseInfo ?: return
            initCommonInfo(info)
            if (info.status == "1" && mGradeInfo != null && mGradeInfo!!.task_list != null) {
                initGradeInfo(info, mGradeInfo!!)
                initTaskView(mGradeInfo!!.task_list!!)
                taskViewHasInit = true
            } else {
                initIntroduceView()
                viewHasInit = true
            }
        }
    }

    /**
     * Called by the presenter when the balance is too low for a purchase. The right button
     * dismisses the dialog.
     */
    override fun showCharge() {
        val alertDialog = CommonDialog(mActivity)
        alertDialog.setMessage("您当前蜜豆不足,请充值")
        alertDialog.setLeftText("取消")
        alertDialog.setRightText("去充值")
        alertDialog.setLeftListener(null)
        alertDialog.setRightListener(View.OnClickListener {
            alertDialog.dismiss()
        })
        alertDialog.show()
    }

    private fun initListener() {
        mBuyBtn.setOnClickListener {
            // Sends the group id, anchor id, current user id and the id of the selected pricing
            // option. The final true marks a first purchase.
            mPresenter?.buyLoveTeam(
                mBaseInfo?.id.toString(),
                mAnchorID.toString(),
                SPManager.getCurrentUserInfo()?.userid.toString(),
                buyList[mMenuCheckPosition].id.toString(),
                true
            )
        }
        mRenewBtn.setOnClickListener {
            // Same request as the buy button, with false marking a renewal.
            mPresenter?.buyLoveTeam(
                mBaseInfo?.id.toString(),
                mAnchorID.toString(),
                SPManager.getCurrentUserInfo()?.userid.toString(),
                buyList[mMenuCheckPosition].id.toString(),
                false
            )
        }
        // Tapping outside the content hides the fragment rather than removing it, which keeps its
        // state for the next onHiddenChanged.
        mRootLayout.setOnClickListener {
            fragmentManager?.beginTransaction()?.hide(this@VideoRoomLoveTeamFragment)?.commit()
        }
        // Consume clicks so they don't reach the root layout
        mContainerView.setOnClickListener { }
        // Swaps the task layout for the rules page. initWebView loads the page only the first
        // time.
        mQuestionBtn.setOnClickListener {
            mTaskLayout.visibility = GONE
            mRoleLayout.visibility = VISIBLE
            initWebView()
        }
        // Requests the member ranking. The presenter replies through initLoveTeamMember, which
        // switches to the member layout.
        mTeamBoard.setOnClickListener {
            mPresenter?.getMemberData(mAnchorID.toString())
        }
        mAnchorImg.setOnClickListener {
            if (mAnchorID == 0) {
                return@setOnClickListener
            }

            // The router instance is used only for its class name, and BaseFragmentActivity hosts
            // a new fragment of that class with the anchor id as argument.
            val any = ARouter.getInstance().build("/voice/PersonHomeFragment").navigation()
            if (any is BaseFragment) {
                val arguments = Bundle().apply {
                    putInt(CommonConstants.PERSON_KEY_USER_ID, mAnchorID)
                }
                BaseFragmentActivity.startWithArguments(mActivity, any.javaClass.name, arguments)
            }
        }
        mMemberBack.setOnClickListener {
            showMainView()
        }
    }

    /**
     * Shows the join section (pricing grid, empty spacer and introduction cards) and hides the
     * upgrade and renew sections.
     */
    private fun initIntroduceView() {
        mBuyLayout.visibility = VISIBLE
        mUpgradeLayout.visibility = GONE
        mRenewLayout.visibility = GONE
        mEmptyBlock.visibility = VISIBLE
        if (!viewHasInit) {
            mMenuView.layoutManager = GridLayoutManager(mActivity, 3)
            // The gap between three 98dp columns inside 40dp of total padding. At 1080px width and
            // density 3 this gives (1080 − 882 − 120) / 2 = 39px.
            val space = (AppConfig.screenWidth - DensityUtils.dp2px(98f) * 3 - DensityUtils.dp2px(40f)) / 2
            mMenuView.addItemDecoration(
                SpaceItemDecoration(
                    3, space,
                    DensityUtils.dp2px(20f), false
                )
            )
            mMenuView.adapter = buyAdapter
            // Moves the selection by clearing the flag at the old index, setting it at the tapped
            // one and refreshing the whole grid.
            buyAdapter.setOnItemChildClickListener { adapter, view, position ->
                if (view.id == R.id.item_love_team_menu_layout) {
                    buyList[mMenuCheckPosition].isSelected = false
                    buyList[position].isSelected = true
                    mMenuCheckPosition = position
                    adapter.notifyDataSetChanged()
                }
            }
        }
        // Every render resets the selection to the first option, so buyList is expected to hold at
        // least one pricing option here.
        for (i in buyList) {
            i.isSelected = false
        }
        buyList[0].isSelected = true
        mMenuCheckPosition = 0
        buyAdapter.setNewData(buyList)
        // Compares adapter identity and swaps only when needed, so repeated renders keep the
        // existing layout manager.
        if (mTaskView.adapter != introduceAdapter) {
            mTaskView.layoutManager = LinearLayoutManager(context)
            mTaskView.adapter = introduceAdapter
        }
        introduceAdapter.setNewData(introduceList)
    }

    /**
     * Shows the member sections (upgrade progress, renew grid and tasks) and hides the join
     * section and spacer.
     */
    private fun initTaskView(listTask: List<LoveTeamTaskBean>) {
        mBuyLayout.visibility = GONE
        mUpgradeLayout.visibility = VISIBLE
        mRenewLayout.visibility = VISIBLE
        mEmptyBlock.visibility = GONE
        taskList.clear()
        taskList.addAll(listTask)
        if (!taskViewHasInit) {
            mRenewMenuView.layoutManager = GridLayoutManager(mActivity, 3)
            val space = (AppConfig.screenWidth - DensityUtils.dp2px(98f) * 3 - DensityUtils.dp2px(40f)) / 2
            mRenewMenuView.addItemDecoration(
                SpaceItemDecoration(
                    3, space,
                    DensityUtils.dp2px(20f), false
                )
            )
            // Attaches the shared buyAdapter to the renew grid, so renewals use the same buyList
            // and mMenuCheckPosition as purchases.
            mRenewMenuView.adapter = buyAdapter
            buyAdapter.setOnItemChildClickListener { adapter, view, position ->
                if (view.id == R.id.item_love_team_menu_layout) {
                    buyList[mMenuCheckPosition].isSelected = false
                    buyList[position].isSelected = true
                    mMenuCheckPosition = position
                    adapter.notifyDataSetChanged()
                }
            }
        }
        for (i in buyList) {
            i.isSelected = false
        }
        buyList[0].isSelected = true
        mMenuCheckPosition = 0
        buyAdapter.setNewData(buyList)

        // The task list reuses mTaskView, which may already hold introduceAdapter. The adapter is
        // swapped back whenever the view does not hold taskAdapter.
        if (mTaskView.adapter != taskAdapter) {
            mTaskView.layoutManager = LinearLayoutManager(context)
            mTaskView.adapter = taskAdapter
            // Registered only when taskAdapter is attached. It reads the task_type at the clicked
            // position from taskList.
            taskAdapter.setOnItemChildClickListener { adapter, view, position ->
                var task_type = taskList[position].task_type
                onTaskBtnPressed(task_type)
            }
        }
        taskAdapter.setNewData(taskList)
    }

    /**
     * Every task button hides the panel so the user can act in the room.
     */
    private fun onTaskBtnPressed(action: Int) {
        // Task type 5 also opens the gift panel
        when (action) {
            5 -> {
                fragmentManager?.beginTransaction()?.hide(this@VideoRoomLoveTeamFragment)
                    ?.commit()
                // Runs after the hide is committed, so the host can show the gift panel in place
                // of this one.
                mCallBack?.showGiftFragemnt()
            }
            else -> {
                fragmentManager?.beginTransaction()?.hide(this@VideoRoomLoveTeamFragment)
                    ?.commit()
            }
        }
    }

    /**
     * Replaces buyList with the latest pricing list so selection indexes match the options shown,
     * then fills the shared header.
     */
    private fun initCommonInfo(info: LoveTeamBaseInfo) {
        buyList.clear()
        buyList.addAll(info.pricing_list)

        mTeamName.text = info.name
        ImageLoader.showCircleImg(
            info.image,
            mAnchorImg,
            R.drawable.sy_drawable_default_head_photo
        )
        // An empty member count hides the label. Otherwise, for example, "12" becomes "12名真爱粉".
        if (info.number.isEmpty()) {
            mTeamMember.visibility = GONE
        } else {
            mTeamMember.visibility = VISIBLE
            mTeamMember.text = info.number + "名真爱粉"
        }
        // A null top list gives an empty board instead of leaving old entries.
        mTeamBoard.setData(info.top_list?: emptyList())
    }

    /**
     * Fills the level badge, the current and next level labels, the unlock text, the progress bar
     * and the expiry line from grade info.
     */
    private fun initGradeInfo(info: LoveTeamBaseInfo, it: LoveTeamGradeInfo) {
        mIconName.text = info.name
        mIconGrade.text = it.level
        mLevelNow.text = "LV" + it.level
        // The next level is the current level plus one, so "3" shows LV3 and LV4. A blank level
        // leaves the next-level label unchanged.
        if (it.level.isNotBlank()) {
            mLevelNext.text = "LV" + (it.level.toInt() + 1).toString()
        }
        mUpgradeInfo.text = it.gift_unlock
        mUpgardeRateInfo.text = it.close_score+"/"+it.next_level_score
        val params = mUpgradeRate.layoutParams
        params.height = ViewGroup.LayoutParams.MATCH_PARENT
        // Bar width is (screen width − 135dp) × score / next score, multiplied before dividing to
        // keep integer precision. At 1080px and density 3, a score of 40/100 gives 675 × 40 / 100
        // = 270px. If either value is empty, the width is 0.
        if (it.close_score.isNotEmpty() && it.next_level_score.isNotEmpty()) {
            params.width =
                (DensityUtils.getScreenWidth(context!!) - DensityUtils.dp2px(135f)) * it.close_score.toInt() / it.next_level_score.toInt()
        } else {
            params.width = DensityUtils.dp2px(0f)
        }
        mUpgradeRate.layoutParams = params
        // Keeps only the text before the first space of a date-time string and appends 到期.
        mDeathLine.text = it.expired_time.split(' ')[0] + "到期"
    }

    /**
     * The first call sets the title, settings, bridge client and back handler, then loads the
     * rules URL. Later calls just show the already loaded page.
     */
    private fun initWebView() {
        if (!webViewHasInit) {
            DWebView.setWebContentsDebuggingEnabled(false)
            mRoleTitle.text = "真爱团规则说明"
            val webSettings = mWebView.settings
            // Fixing zoom at 100 stops the system font scale from resizing the page.
            webSettings.textZoom = 100
            mWebView.webViewClient = BridgeWebViewClient(mActivity)
            mRoleTitleBack.setOnClickListener {
                Log.e("bridge_title_back", "setOnLeftClickListener")
                // Back steps through web history first, and only leaves the rules page when no
                // history remains.
                if (mWebView.canGoBack()) {
                    LogUtils.e("mWebView", "goBack()")
                    mWebView.goBack()
                } else {
                    showMainView()
                }
            }
            // Clearing history before the first load makes canGoBack false on the rules page
            // itself.
            mWebView.clearHistory()
            mWebView.loadUrl(mRoleUrl)
        }
        webViewHasInit = true
    }

    /**
     * The task layout is the main view, and the member board and rules page are hidden.
     */
    private fun showMainView() {
        mTaskLayout.visibility = VISIBLE
        mMemberLayout.visibility = GONE
        mRoleLayout.visibility = GONE
    }

    /**
     * Only stores data and notifies the callback. Rendering happens in initView or the next
     * onHiddenChanged.
     */
    fun setTaskData(baseInfo: LoveTeamBaseInfo, gradeInfo: LoveTeamGradeInfo?, anchorID: Int) {
        mBaseInfo = baseInfo
        mGradeInfo = gradeInfo
        mAnchorID = anchorID
        if (mCallBack!=null) {
            mCallBack?.onGetInfo(baseInfo)
        }
    }

    /**
     * Returns true when it consumed the back press by closing the member board or rules page.
     * Returns false when the main view was already showing.
     */
    fun backPressed(): Boolean {
        if (mTaskLayout.visibility == GONE) {
            showMainView()
            return true
        }
        return false
    }

    fun setCallBack(callBack: CallBack) {
        mCallBack = callBack
    }

    fun setChannel(channel: String) {
        mChannel = channel
    }

    override fun getChannelID(): String {
        return mChannel
    }

    /**
     * Presenter result after a purchase or renewal. It stores the new data and re-renders straight
     * into the member screen, which expects a non-null task list.
     */
    override fun buyLoveTeamSuccess(baseInfo: LoveTeamBaseInfo, gradeInfo: LoveTeamGradeInfo) {
        mGradeInfo = gradeInfo
        mBaseInfo = baseInfo
        mCallBack?.onGetInfo(baseInfo)
        initCommonInfo(baseInfo)
        initGradeInfo(baseInfo, gradeInfo)
        initTaskView(gradeInfo.task_list!!)
        // Marks the renew grid as set up so later renders skip its one-time setup.
        taskViewHasInit = true
    }

    // 成员排行榜--------------------------------------------
    override fun initLoveTeamMember(listBean: LoveTeamFansListBean) {
        // Only status "0" hides the user's own row. Any other status, including missing base info,
        // shows it.
        if (mBaseInfo?.status == "0") {
            // 用户没购买
            mMemberUserInfoLayout.visibility = GONE
        } else {
            // 用户已购买
            mMemberUserInfoLayout.visibility = VISIBLE
            ImageLoader.showCircleImg(
                SPManager.getCurrentUserInfo()?.avatar_imgurl ?: "",
                mMemberUserImg
            )
            mMemberUserName.text = SPManager.getCurrentUserInfo()?.username ?: ""
            mMemberTeamName.text = listBean.name
            mMemberTeamGrade.text = mGradeInfo?.level.toString()
            mMemberQmdNum.text = listBean.fansinfo.close_score
            mMemberBoardNum.text = listBean.fansinfo.rank
        }
        mMemberNum.text = "(" + listBean.number + "人)"
        // The count is compared as text, so only exactly "0" shows the empty state.
        if (listBean.number == "0") {
            mMemberEmptyLayout.visibility = VISIBLE
            mMemberShowLayout.visibility = GONE
        } else {
            mMemberEmptyLayout.visibility = GONE
            mMemberShowLayout.visibility = VISIBLE
        }
        // The layout manager and adapter are reassigned on each call, which resets the list's
        // scroll position.
        mMemberBoardRecyclerView.layoutManager = LinearLayoutManager(context)
        mMemberBoardRecyclerView.adapter = memberAdapter
        val headView =
            layoutInflater.inflate(R.layout.item_love_team_member_head_view, null)
        // Removing headers before adding one keeps a single header when the board is opened
        // repeatedly.
        memberAdapter.removeAllHeaderView()
        memberAdapter.addHeaderView(headView)
        memberAdapter.setFansLoveName(listBean.name)
        memberAdapter.setNewData(listBean.fans_list)
        memberAdapter.setOnItemChildClickListener { adapter, view, position ->
            val any = ARouter.getInstance().build("/voice/PersonHomeFragment").navigation()
            if (any is BaseFragment) {
                val arguments = Bundle().apply {
                    // The fan's uid string is converted to Int for the profile page argument.
                    putInt(CommonConstants.PERSON_KEY_USER_ID, (adapter.data[position] as LoveTeamFansBean).uid.toInt())
                }
                BaseFragmentActivity.startWithArguments(context!!, any.javaClass.name, arguments)
            }
        }
        // Shows the member board in place of the tasks and rules page.
        mTaskLayout.visibility = GONE
        mMemberLayout.visibility = VISIBLE
        mRoleLayout.visibility = GONE
    }

    /**
     * Only delegates to the base class.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Implemented by the host. showGiftFragemnt is called for task type 5, and onGetInfo is called
     * from setTaskData and buyLoveTeamSuccess.
     */
    interface CallBack {
        fun showGiftFragemnt()
        fun onGetInfo(baseInfo: LoveTeamBaseInfo)
    }
}
