/*
 * Shows one user's home page and wires its views to a presenter through the PersonHomeContact view
 * interface. initView reads the target user id from the arguments, attaches the presenter and asks
 * it for user info, current room, follow state and board. The presenter answers through the show*
 * callbacks, which fill the header, build the tab pages, start the photo banner timer and prepare
 * a MediaPlayer for the user's voice clip. Playback progress comes from a background thread that
 * posts message 100 to MyHandler every 100 ms while isPlaying is true. onPause pauses the clip and
 * onDestroy releases the player, timer, animation and pending messages.
 */
package com.draretec.voice.voice.lib.ui.fragment

import com.draretec.voice.common.ui.SyMomentRecyclerFragment
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.AnimationDrawable
import android.media.MediaPlayer
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.design.widget.AppBarLayout
import android.support.v4.view.ViewPager
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.gyf.barlibrary.ImmersionBar
import com.draretec.voice.analytics.manager.UmengUtils
import com.draretec.voice.baselib.RouterHelper
import com.draretec.voice.baselib.base.BaseFragment
import com.draretec.voice.baselib.base.BaseFragmentActivity
import com.draretec.voice.baselib.base.BaseMVPFragment
import com.draretec.voice.baselib.bean.RoomBean
import com.draretec.voice.baselib.bean.SyUserBean
import com.draretec.voice.baselib.constants.CommonConstants
import com.draretec.voice.baselib.provider.SPManager
import com.draretec.voice.baselib.provider.route.FeedBackService
import com.draretec.voice.baselib.provider.route.NeedLoginService
import com.draretec.voice.baselib.provider.route.OrderService
import com.draretec.voice.baselib.util.DensityUtils
import com.draretec.voice.baselib.util.ImageLoader
import com.draretec.voice.baselib.util.LogUtils2
import com.draretec.voice.baselib.util.NetworkUtils2
import com.draretec.voice.baselib.util.ToastUtils2
import com.draretec.voice.baselib.widget.GenderAgeView
import com.draretec.voice.baselib.widget.ScaleTransitionPagerTitleView
import com.draretec.voice.baselib.widget.StateLayout
import com.draretec.voice.baselib.widget.SyModelLevelView
import com.draretec.voice.baselib.widget.SyVipLevelView
import com.draretec.voice.gift.lib.bean.TopUserBeanList
import com.draretec.voice.input.lib.SyEmojiTextView
import com.draretec.voice.network.service.ApiEndpoints
import com.draretec.voice.network.base.BaseHttpLoader
import com.draretec.voice.voice.lib.R
import com.draretec.voice.voice.lib.adapter.EditPersonBannerAdapter
import com.draretec.voice.voice.lib.adapter.RoomListPageAdapter
import com.draretec.voice.voice.lib.bean.ConcernTotalResult
import com.draretec.voice.voice.lib.constant.VoiceConstants
import com.draretec.voice.voice.lib.dialog.PersonHomeDialog
import com.draretec.voice.voice.lib.ui.ChatRoomActivity
import com.draretec.voice.voice.lib.ui.contact.PersonHomeContact
import com.draretec.voice.voice.lib.ui.presenter.PersonHomePresenter
import com.draretec.voice.voice.lib.utils.ApiErrorUtils
import com.draretec.voice.voice.lib.utils.ApiErrorUtils.OpenNotifyClickListener
import com.draretec.voice.voice.lib.widget.AppBarStateChangeListener
import com.draretec.voice.voice.lib.widget.ChatRoomBoardLayout
import com.draretec.voice.voice.lib.widget.PersonHomeBottomSheet

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import java.io.IOException
import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.concurrent.TimeUnit

import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator

/**
 * Registered under this route path so callers can build the page through ARouter instead of
 * referring to the class.
 */
@Route(path = "/voice/PersonHomeFragment")
class PersonHomeFragment : BaseMVPFragment<PersonHomePresenter>(), View.OnClickListener, PersonHomeContact.View {

    /**
     * Target user's id, read once in initView; 0 means no id was passed, and then the host
     * activity is finished.
     */
    private var mUid: Int = 0//用户id
    private lateinit var mPersonHomeBottomSheet: PersonHomeBottomSheet
    /**
     * Follow state as last reported by the presenter through showAddConfirmConcern or
     * showConfirmConcern; it decides whether the follow action asks for confirmation to unfollow
     * or follows at once.
     */
    private var isConcern: Boolean = false
    /**
     * Set only in showOtherUserInfo; onClick, showMoreDialog and getShowUser check isInitialized
     * before reading it, because clicks can arrive before the first user result.
     */
    private lateinit var mSyUserBean: SyUserBean
    private lateinit var animationDrawable: AnimationDrawable
    /**
     * Set by showUserJoind; until then a tap on the current-room row does nothing.
     */
    private lateinit var mRoomBean: RoomBean
    /**
     * Tab pages rebuilt on every showOtherUserInfo call; their order must line up with mTitleList,
     * since both lists go to the same pager adapter.
     */
    private var mFragments = mutableListOf<BaseFragment>()
    /**
     * Photo URLs for the header banner, in album order, with the avatar as the only entry when
     * there are no album photos.
     */
    private val bannerUrls = ArrayList<String>()
    private lateinit var personInfoFragment: PersoninfoFragment
    private lateinit var momentFragment: SyMomentRecyclerFragment
    var mPassword: String = ""
    private val dotsList = ArrayList<ImageView>()
    private var mTitleList = mutableListOf<String>()
    /**
     * Lets the first onResume skip the reload, because initView has just issued the same request.
     */
    private var isFirstLoad = true
    /**
     * Loop condition of the progress thread; setting it false ends the 100 ms posting loop at its
     * next check.
     */
    private var isPlaying = false
    /**
     * True only after the current MediaPlayer reports onPrepared; the play button refuses to start
     * before that.
     */
    private var isPrepare = false
    /**
     * True when the logged-in user is the one being shown; it hides social actions and shows
     * publish or send-order buttons instead.
     */
    private var isOwner: Boolean = false
    /**
     * Recreated for each user result that has a voice URL; the previous instance is released
     * first.
     */
    lateinit var mediaPlayer: MediaPlayer
    private var timeThread: Thread? = null
    /**
     * Auto-scroll timer of the photo banner; disposed before a new one starts and in onDestroy.
     */
    private var bannerDisposable: Disposable? = null
    private val TAG = PersonHomeFragment::class.java.simpleName

    /**
     * Request code for the moment-creation page, matched in onActivityResult to refresh the moment
     * list.
     */
    private val REQ_CREATE_FRAGMENT_CODE = 4132


    private val personTvChat: Button by lazy { findView(R.id.person_tv_chat) as Button }
    private val personTvFollow: Button by lazy { findView(R.id.person_tv_follow) as Button }

    private val personTvPublish by lazy { findView(R.id.person_tv_publish) as Button }
    private val personSendOrder by lazy { findView(R.id.person_tv_send_order) as Button }



    private val personVpBanner: ViewPager by lazy { findView(R.id.person_vp_banner) as ViewPager }
    private val personHeaderLlDots: LinearLayout by lazy { findView(R.id.person_header_ll_dots) as LinearLayout }

    /**
     * The no-argument Handler binds to the looper of the thread that builds the fragment, so
     * messages posted from the progress thread are handled there, where the views may be updated.
     */
    private val myHandler = MyHandler(this)

    private val personIvBack: ImageView by lazy { findView(R.id.person_iv_back) as ImageView }
    private val personTvName: SyEmojiTextView by lazy { findView(R.id.person_tv_name) as SyEmojiTextView }
    private val personTvVip: SyVipLevelView by lazy { findView(R.id.person_tv_vip) as SyVipLevelView }
    private val personModelVip: SyModelLevelView by lazy { findView(R.id.person_tv_modellevel) as SyModelLevelView }
    private val personTvFollowNum: TextView by lazy { findView(R.id.person_tv_follow_num) as TextView }
    private val personTvFansNum: TextView by lazy { findView(R.id.person_tv_fans_num) as TextView }
    private val personTvVisitorsNum: TextView by lazy { findView(R.id.person_tv_visitors_num) as TextView }
    private val personIvIcon: ImageView by lazy { findView(R.id.person_iv_icon) as ImageView }
    private val personTvGoRoomTitle2: SyEmojiTextView by lazy { findView(R.id.person_tv_goroom_title2) as SyEmojiTextView }

    private val personTab: MagicIndicator by lazy { findView(R.id.person_tab) as MagicIndicator }
    private val personViewPager: ViewPager by lazy { findView(R.id.person_viewpager) as ViewPager }
    private val personIvMore: ImageView by lazy { findView(R.id.person_iv_more) as ImageView }
    private val personIvSexLy: GenderAgeView by lazy { findView(R.id.person_iv_sex_ly) as GenderAgeView }
    private val personCurrentRoomLy: RelativeLayout by lazy { findView(R.id.person_live_rl) as RelativeLayout }

    private val personIvIconAnim: ImageView by lazy { findView(R.id.person_iv_icon_anim) as ImageView }
    private val personLyChatFollow: LinearLayout by lazy { findView(R.id.person_ly_chat_follow) as LinearLayout }

    private val personTvSign: SyEmojiTextView by lazy { findView(R.id.person_tv_sign) as SyEmojiTextView }
    private val personBoard: ChatRoomBoardLayout by lazy { findView(R.id.person_board) as ChatRoomBoardLayout }
    private val personBoardLayout by lazy { findView(R.id.person_board_layout) as RelativeLayout }
    private val personVoiceLayout by lazy { findView(R.id.person_voice_layout) as RelativeLayout }
    private val personVoiceLyplay by lazy { findView(R.id.person_voice_lyplay) as LinearLayout }
    private val personVoiceIvplay by lazy { findView(R.id.person_voice_ivplay) as ImageView }

    private val personVoiceTvTime by lazy { findView(R.id.person_voice_tv_time) as TextView }

    private val personHomeRoot by lazy { findView(R.id.person_home_root) as RelativeLayout }
    private val mainAppBarLayout by lazy { findView(R.id.main_appbar) as AppBarLayout }
    private val personRlScrollTitle by lazy { findView(R.id.person_rl_scroll_title) as RelativeLayout }
    private val personScrollTitleName by lazy { findView(R.id.person_scroll_title_name) as SyEmojiTextView }
    private val personScrollTitleMore by lazy { findView(R.id.person_scroll_title_more) as ImageView }
    private val personScrollTitleBack by lazy { findView(R.id.person_scroll_title_back) as ImageView }
    private val personTopBackMore by lazy { findView(R.id.person_top_back_more) as RelativeLayout }


    override fun provideLayout(): Int {
        return R.layout.activity_person_home
    }

    /**
     * Sets up click handlers, reads the arguments and fires the first four presenter loads;
     * results arrive later through the show* callbacks.
     */
    override fun initView(rootView: View) {
        Log.e(TAG, "initView")
        // The view must be attached before the load calls below, otherwise the presenter has
        // nowhere to deliver results.
        mPresenter?.attachView(this)
        ImmersionBar.with(this)
            .fullScreen(true)
            .transparentStatusBar()
            .statusBarDarkFont(true)
            .init()
        personIvBack.setOnClickListener(this)
        personTvFollow.setOnClickListener(this)
        personTvPublish.setOnClickListener(this)
        personTvChat.setOnClickListener(this)
        personSendOrder.setOnClickListener(this)
        personVoiceLayout.setOnClickListener(this)
        personVoiceLyplay.setOnClickListener(this)

        personIvMore.setOnClickListener(this)
        personScrollTitleBack.setOnClickListener(this)
        personScrollTitleMore.setOnClickListener(this)
        personCurrentRoomLy.setOnClickListener(this)
        personBoard.setOnClickListener(this)
        // Arguments are required; a fragment opened without them throws here.
        arguments!!.let {
            mUid = it.getInt(CommonConstants.PERSON_KEY_USER_ID, 0)
            if (mUid == 0) {
                ToastUtils2.showToast("系统开小差，请重试")
                activity!!.finish()
            }
            // A non-empty source flag drops the scroll title's top margin to 0.
            val personFrom = it.getString(CommonConstants.PERSON_HOME_FROM, "")
            if (personFrom.isNotEmpty()) {
                val mlp = personRlScrollTitle.layoutParams as LinearLayout.LayoutParams
                mlp.topMargin = 0
            }
            // When the notification prompt is due and no source flag is given, the root keeps 44dp
            // free at the bottom.
            if (OpenNotifyClickListener.needShow(activity!!) && personFrom.isEmpty()) {
                val mlp = personHomeRoot.layoutParams as RelativeLayout.LayoutParams
                mlp.bottomMargin = DensityUtils.dp2px(44f)
            }
        }
        // The user info call passes true here and false on later resumes; the other three loads
        // run only here and on retry.
        mPresenter?.loadUserInfo(mUid, true)
        mPresenter?.loadRoomInfo(mUid)
        mPresenter?.loadConcern(mUid)
        mPresenter?.loadBoard(mUid)
        val user = SPManager.getCurrentUserInfo()
        // Compares the stored login user with mUid; a missing login user means a visitor view.
        isOwner =
            user != null && user.userid == mUid
        // Owner view: chat, follow and more actions are hidden, and streamers get the send-order
        // button while others get publish. showOtherUserInfo later re-decides these two buttons
        // from the first tab.
        if (isOwner) {
            personLyChatFollow.visibility = View.GONE
            personIvMore.visibility = View.GONE
            personScrollTitleMore.visibility = View.GONE
            personTvPublish.visibility = View.GONE
            if (user != null && user!!.is_streamer == 1) {
                personSendOrder.visibility = View.VISIBLE
            } else {
                personTvPublish.visibility = View.VISIBLE
            }
        }
        // Retry from the error state reissues the same four loads as the initial setup.
        stateLayout.setCallback(object : StateLayout.StateCallback {
            override fun onRetry() {
                mPresenter?.loadUserInfo(mUid, true)
                mPresenter?.loadRoomInfo(mUid)
                mPresenter?.loadConcern(mUid)
                mPresenter?.loadBoard(mUid)
            }

        })
        // Hidden until showOtherUserInfo learns the user is a streamer.
        personBoardLayout.visibility = View.GONE
        // The compact scroll title is shown only when the app bar is fully collapsed; in every
        // other state the top back/more bar is shown instead.
        val appBarStateChangeListener = AppBarStateChangeListener()
        appBarStateChangeListener.setOnStateChangeListener(object : AppBarStateChangeListener.OnStateChangeListener {
            override fun onIdle() {

            }

            override fun onIntermediateFromCollapsed() {
                Log.i(TAG, "onInternediateFromCollapsed: =");
                personRlScrollTitle.visibility = View.GONE
                personTopBackMore.visibility = View.VISIBLE
            }

            override fun onIntermediateFromExpand() {
                Log.i(TAG, "onInternediateFromExpand: =");
                personRlScrollTitle.visibility = View.GONE
                personTopBackMore.visibility = View.VISIBLE
            }

            override fun onCollapsed() {
                Log.i(TAG, "onCollapsed: =");
                personRlScrollTitle.visibility = View.VISIBLE
                personTopBackMore.visibility = View.GONE
            }

            override fun onExpanded() {
                Log.i(TAG, "onExpanded: =");
                personRlScrollTitle.visibility = View.GONE
                personTopBackMore.visibility = View.VISIBLE
            }

        })
        mainAppBarLayout.addOnOffsetChangedListener(appBarStateChangeListener)

        // A visit track is sent only when someone is logged in and is not looking at their own
        // page; both success and error are ignored.
        if(SPManager.getAccessToken().isNotEmpty()){
            val storeUse= SPManager.getCurrentUserInfo()
            if(storeUse == null || storeUse.userid!=mUid){
                    BaseHttpLoader.observeSync(ApiEndpoints.UserApi.addTrack(mUid.toString()), false).subscribe({}, {})
            }
        }
    }

    /**
     * Builds the tab pages in the order skill page (streamers only), moments, profile info,
     * matching the title order built in showOtherUserInfo.
     */
    private fun initFragments(syUserBean: SyUserBean) {
        mFragments.clear()
        personInfoFragment = PersoninfoFragment()
        momentFragment = SyMomentRecyclerFragment()
        personInfoFragment.setData(syUserBean)
        val bd = Bundle()
        // The moment list is told it is shown on a person page and which user's moments to load.
        bd.putString(CommonConstants.MomentType.MOMENT_FROM, CommonConstants.MomentType.MOMENT_FROM_PERSON)
        bd.putInt(CommonConstants.MomentType.MOMENT_USER_ID, syUserBean.userid)
        momentFragment.arguments = bd
        // The skill page comes from the order module's service; when the service or its fragment
        // is unavailable, no skill page is added.
        if (syUserBean.is_streamer == 1) {
            val orderModel = (ARouter.getInstance().build("/order/OrderServiceImpl")
                .navigation()) as? OrderService
            val fragment = orderModel?.getPersonSkillFragment(mUid.toString())
            if (fragment != null) {
                mFragments.add(fragment)
            }

        }
        mFragments.add(momentFragment)
        mFragments.add(personInfoFragment)
    }

    /**
     * Page statistics start before super; later resumes refresh the user info so edits made
     * elsewhere show up.
     */
    override fun onResume() {
        UmengUtils.statisticsOnPageStart("sy_p_homepage")
        super.onResume()
        LogUtils2.e(TAG, "onResume")
        if (!isFirstLoad && mUid != 0) {
            mPresenter?.loadUserInfo(mUid, false)
        }
        isFirstLoad = false
    }

    /**
     * Leaving the page pauses the voice clip but keeps the player, so it can be played again after
     * returning.
     */
    override fun onPause() {
        UmengUtils.statisticsOnPageEnd("sy_p_homepage")
        super.onPause()
        releasePlayer()

    }
    /**
     * 暂停语音播放
     */
    private fun releasePlayer() {
        // The player exists only after a user with a voice URL was shown.
        if (::mediaPlayer.isInitialized) {
            if(mediaPlayer.isPlaying){
                mediaPlayer.pause()
                isPlaying = false
                personVoiceIvplay.setBackgroundResource(R.drawable.iv_personhome_voice_play)
            }
        }
    }

    /**
     * Fills the header, banner, tabs, board and voice clip from one user result; it can run more
     * than once (initView and each later resume), so each part clears or replaces what the
     * previous call built.
     */
    override fun showOtherUserInfo(userBean: SyUserBean) {
        mSyUserBean = userBean
        personScrollTitleName.text = mSyUserBean.username
        personTvName.text = mSyUserBean.username
        // An empty or null signature hides the signature line instead of showing blank text.
        val signLength = mSyUserBean.signature.orEmpty().length
        if (signLength > 0) {
            personTvSign.visibility = View.VISIBLE
            personTvSign.text = mSyUserBean.signature.orEmpty()
        } else {
            personTvSign.visibility = View.GONE
            personTvSign.text = ""
        }
        personIvSexLy.setGenderAge(mSyUserBean.gender, mSyUserBean.age)
        personTvVip.setLevel(mSyUserBean.level)
        // Non-streamers pass -1 as the model level; streamers pass their streamer_level.
        personModelVip.setLevel(
            if (mSyUserBean.is_streamer == 1) mSyUserBean.streamer_level else -1,
            mSyUserBean.privilege
        )
        // Up to three album photos are taken in order, skipping empty ones; with none, the avatar
        // alone fills the banner.
        bannerUrls.clear()
        if (mSyUserBean.photo_imgurl1.orEmpty().isNotEmpty()) bannerUrls.add(mSyUserBean.photo_imgurl1.orEmpty())
        if (mSyUserBean.photo_imgurl2.orEmpty().isNotEmpty()) bannerUrls.add(mSyUserBean.photo_imgurl2.orEmpty())
        if (mSyUserBean.photo_imgurl3.orEmpty().isNotEmpty()) bannerUrls.add(mSyUserBean.photo_imgurl3.orEmpty())
        if (bannerUrls.size == 0) {//没有相册图片时使用头像
            bannerUrls.add(mSyUserBean.avatar_imgurl.orEmpty())
        }
        // When a video cover exists, the adapter also gets the cover and the video URL; otherwise
        // it gets photos only.
        var adapter = if (mSyUserBean.video_imgurl.orEmpty().isNotEmpty()) {
            EditPersonBannerAdapter(bannerUrls, mSyUserBean.video_imgurl.orEmpty(), mSyUserBean.video_url.orEmpty())
        } else {
            EditPersonBannerAdapter(bannerUrls)
        }
        personVpBanner.adapter = adapter
        initFragments(userBean)
        // Titles start as order, moments, info; only is_streamer == 0 drops the order title,
        // matching initFragments, which adds the skill page only for is_streamer == 1.
        mTitleList =
                mutableListOf(getString(R.string.person_home_tab_order), getString(R.string.person_home_tab_dynamic), getString(R.string.person_home_tab_data))
        if (mSyUserBean.is_streamer == 0) {
            mTitleList.removeAt(0)
        }
        // For the owner, the first tab decides the initial button: moments first shows publish,
        // order first shows send order.
        if (isOwner) {
            if (mTitleList[0] == getString(R.string.person_home_tab_dynamic)) {
                personTvPublish.visibility = View.VISIBLE
                personSendOrder.visibility = View.GONE
            } else if (mTitleList[0] == getString(R.string.person_home_tab_order)) {
                personSendOrder.visibility = View.VISIBLE
                personTvPublish.visibility = View.GONE
            }

        }
        personViewPager.adapter = RoomListPageAdapter(mTitleList, mFragments, childFragmentManager)

        val navigator = CommonNavigator(activity)
        navigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return mTitleList.size
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val pagerTitleView = ScaleTransitionPagerTitleView(context)
                // Each title gets 37dp of horizontal padding; a tap on a title jumps the pager to
                // that index.
                pagerTitleView.setPadding(DensityUtils.dp2px(37f), 0, DensityUtils.dp2px(37f), 0)
                pagerTitleView.text = mTitleList[index]
                pagerTitleView.textSize = 20f
                pagerTitleView.normalColor = Color.parseColor("#909090")
                pagerTitleView.selectedColor = Color.parseColor("#612AE0")
                pagerTitleView.setOnClickListener { personViewPager.currentItem = index }
                return pagerTitleView
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                val indicator = LinePagerIndicator(context)
                indicator.mode = 2
                indicator.yOffset = DensityUtils.DisplayUtils.dp2px(3f)
                indicator.setColors(Color.parseColor("#612AE0"))
                indicator.lineWidth = DensityUtils.DisplayUtils.dp2px(12f)
                indicator.lineHeight = DensityUtils.DisplayUtils.dp2px(3f)
                indicator.roundRadius = DensityUtils.DisplayUtils.dp2px(1.5f)
                return indicator
            }
        }
        personTab.navigator = navigator
        // Binds the indicator to the pager so scrolling and tab selection stay in step.
        ViewPagerHelper.bind(personTab, personViewPager)

        personViewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            // Both owner buttons are hidden first, then one is shown again only for the owner on
            // the moments or order tab; on the info tab neither shows.
            override fun onPageSelected(position: Int) {
                personTvPublish.visibility = View.GONE
                personSendOrder.visibility = View.GONE
                if (isOwner && position < mTitleList.size) {
                    if (mTitleList[position] == getString(R.string.person_home_tab_dynamic)) {
                        personTvPublish.visibility = View.VISIBLE
                    } else if (mTitleList[position] == getString(R.string.person_home_tab_order)) {
                        personSendOrder.visibility = View.VISIBLE
                    }
                }
            }

        })

        // Stops any auto-scroll left from an earlier user result before deciding whether to start
        // a new one.
        bannerDisposable?.dispose()
        // Dots and auto-scroll are used only with two or more photos.
        if (bannerUrls.isNotEmpty() && bannerUrls.size > 1) {
            // Starts far from index 0 on a multiple of the photo count, so the first photo is
            // shown; for example, with 3 photos the item is 300, and 300 % 3 = 0 selects the first
            // dot.
            personVpBanner.currentItem = (bannerUrls.size) * 100
            personHeaderLlDots.visibility = View.VISIBLE
            showDots(bannerUrls)
            personVpBanner.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(position: Int) {

                }

                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

                }

                // The dot index is the page position modulo the photo count; with 3 photos,
                // position 302 lights dot 2.
                override fun onPageSelected(position: Int) {
                    if (dotsList.isNotEmpty()) {
                        for (index in 0 until dotsList.size) {
                            if (index == position % bannerUrls.size) {
                                dotsList[index].setBackgroundResource(R.drawable.iv_person_home_select_dot_bg)
                            } else {
                                dotsList[index].setBackgroundResource(R.drawable.iv_person_home_unselect_dot_bg)
                            }
                        }
                    }
                }
            })
            // Advances the banner one page every 5 seconds on the main thread; past the adapter's
            // last index it jumps back to page 0.
            bannerDisposable = Observable.interval(5000, 5000, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { aLong ->
                    val currentItem = personVpBanner.currentItem + 1
                    if (currentItem > adapter.count - 1) {
                        personVpBanner.setCurrentItem(0)
                    } else {
                        personVpBanner.setCurrentItem(currentItem)
                    }
                }
        } else {
            personHeaderLlDots.visibility = View.GONE
        }

        //显示和隐藏送礼排行榜
        if (userBean.is_streamer == 1) {//主播才显示排行榜数据
            personBoardLayout.visibility = View.VISIBLE
            // Swaps the board's more icon for this page's arrow image.
            personBoard.findViewById<ImageView>(R.id.chatroom_board_more)?.setImageResource(R.drawable.iv_personhome_arrow)
            mPresenter?.loadFollowBoard(userBean.userid)
        } else {
            personBoardLayout.visibility = View.GONE
        }

        // A voice URL builds a fresh player and prepares it asynchronously; the voice card stays
        // hidden until a duration is known.
        if (userBean.voice_url.orEmpty().isNotEmpty()) {//语音作品
            try {
                // Reset before the new player is prepared, so the play button waits for this
                // player's onPrepared.
                isPrepare=false
                if (::mediaPlayer.isInitialized) {
                    mediaPlayer.release()
                }
                mediaPlayer = MediaPlayer()
                mediaPlayer.setDataSource(userBean.voice_url.orEmpty())
                // Returning false from the error listener makes MediaPlayer go on to call the
                // completion listener.
                mediaPlayer.setOnErrorListener { _, _, _ -> false }
                mediaPlayer.setOnCompletionListener { }
                mediaPlayer.setOnBufferingUpdateListener { _, _ -> }


                // The duration is kept in tenths of a second: the player's milliseconds / 100, or
                // the server's voice_duration * 10 when positive; for example, voice_duration 12
                // gives 120.
                mediaPlayer.setOnPreparedListener {
                    isPrepare = true
                    var voiceDuration = it.duration / 100
                    if (userBean.voice_duration > 0) {
                        voiceDuration = userBean.voice_duration * 10
                    }
                    personVoiceLayout.visibility = View.VISIBLE
                    personVoiceTvTime.text = ApiErrorUtils.formatVoiceTime(voiceDuration)
                }
                // Preparation finishes later, in onPrepared; until then isPrepare stays false.
                mediaPlayer.prepareAsync()
                // With a server duration, the card and time appear right away instead of waiting
                // for preparation.
                if (userBean.voice_duration > 0) {
                    personVoiceLayout.visibility = View.VISIBLE
                    personVoiceTvTime.text = ApiErrorUtils.formatVoiceTime(userBean.voice_duration * 10)
                }

            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

    }

    /**
     * Rebuilds one 5dp dot per URL with a 5dp left margin; the first dot starts selected, matching
     * the banner's first page.
     */
    private fun showDots(mList: List<String>) {
        dotsList.clear()
        personHeaderLlDots.removeAllViews()
        for (index in 0 until mList.size) {
            val iv = ImageView(activity)
            if (index == 0) {
                iv.setBackgroundResource(R.drawable.iv_person_home_select_dot_bg)
            } else {
                iv.setBackgroundResource(R.drawable.iv_person_home_unselect_dot_bg)
            }
            val lp = LinearLayout.LayoutParams(DensityUtils.dp2px(5f), DensityUtils.dp2px(5f))
            lp.setMargins(DensityUtils.dp2px(5f), 0, 0, 0)
            personHeaderLlDots.addView(iv, lp)
            dotsList.add(iv)
        }
    }

    /**
     * Maps the presenter's loading, content and error states onto the shared state layout.
     */
    override fun loading() {
        stateLayout.showLoading()
    }

    override fun showContent() {
        stateLayout.showContent()
    }

    /**
     * Returns null until the first user result has arrived, so callers can tell "not loaded yet"
     * apart from a user.
     */
    override fun getShowUser(): SyUserBean? {
        return if (::mSyUserBean.isInitialized) {
            mSyUserBean
        } else {
            null
        }

    }

    /**
     * The top bar and the scroll title share the same back and more actions, so both ids route to
     * the same call.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.person_iv_back -> activity!!.onBackPressed()

            R.id.person_scroll_title_back -> activity!!.onBackPressed()
            R.id.person_iv_more -> showMoreDialog()

            R.id.person_scroll_title_more -> showMoreDialog()

            // Opens the room the user is currently in, only after showUserJoind has supplied it.
            R.id.person_live_rl -> {
                if (::mRoomBean.isInitialized) {
                    gotoChatRoom(mRoomBean)
                }
            }
            // Opens the chat page with the user's chat id and the full user object, once the user
            // is loaded.
            R.id.person_tv_chat -> {
                if (::mSyUserBean.isInitialized) {
                    RouterHelper.build("/im/ChatActivity")
                        ?.withString("emId", mSyUserBean.em_username)
                        ?.withParcelable("syUserBean", mSyUserBean)
                        ?.navigation()
                }
            }
            // Unfollowing asks for confirmation first; following is sent at once. The presenter
            // reports the new state through showAddConfirmConcern.
            R.id.person_tv_follow -> {
                if (isConcern) {
                    val personHomeDialog = PersonHomeDialog(activity!!)
                    personHomeDialog.setMessage(getString(R.string.person_home_follow_hint))
                    personHomeDialog.setCancelText(getString(R.string.person_home_cancel))
                    personHomeDialog.setConfirmText(getString(R.string.person_home_ok))
                    personHomeDialog.setCallback(object : PersonHomeDialog.Callback {
                        override fun onCancel(v: View) {
                            personHomeDialog.dismiss()
                        }

                        override fun onConfirm(v: View) {
                            mPresenter?.cancelConcern(mUid)
                            personHomeDialog.dismiss()
                        }

                    })
                    personHomeDialog.show()
                } else {
                    mPresenter?.doConcern(mUid)
                }
            }

            // needLogin returns true when nobody is logged in, and the page stops there; otherwise
            // the moment-creation page opens for a result under REQ_CREATE_FRAGMENT_CODE.
            R.id.person_tv_publish -> {
                //发状态
                val model = (ARouter.getInstance().build("/voice/needlogin/init").navigation()) as NeedLoginService
                if (model.needLogin(activity!!)) {//未登录
                    return
                }
                BaseFragmentActivity.startForResultFromFragment(this,
                    (ARouter.getInstance().build("/mine/MomentCreateFragment").navigation() as BaseFragment).javaClass.name,
                    Bundle(),
                    REQ_CREATE_FRAGMENT_CODE,
                    "发布动态")
            }
            // Opens the send-order page in a generic fragment host activity.
            R.id.person_tv_send_order -> {
                val fragment = (ARouter.getInstance().build("/order/OrderSendFragment").navigation()) as BaseFragment
                BaseFragmentActivity.start(activity!!, fragment.javaClass.name)
            }
            // Toggles playback; isPrepare can only be true after a player was created and
            // prepared, so mediaPlayer is set here. Starting also starts the progress thread
            // inside playVoice.
            R.id.person_voice_lyplay -> {
                if (isPrepare) {
                    if (mediaPlayer.isPlaying) {
                        mediaPlayer.pause()
                        isPlaying = false
                        personVoiceIvplay.setBackgroundResource(R.drawable.iv_personhome_voice_play)
                    } else {
                        playVoice()
                        personVoiceIvplay.setBackgroundResource(R.drawable.iv_personhome_voice_stop)
                    }
                } else {
                    ToastUtils2.showToast("音频正在加载中")
                }

            }
            // Opens the voice card page for the shown user id.
            R.id.person_voice_layout -> {
                val fragment = (ARouter.getInstance().build("/voice/PersonVoiceCardFragment ").navigation()) as BaseFragment
                val bundle=Bundle()
                bundle.putInt(CommonConstants.PERSON_KEY_USER_ID,mUid)
                BaseFragmentActivity.startWithArguments(activity!!, fragment.javaClass.name,bundle)

            }
        }
    }

    /**
     * Enters the room by its id, tagging the entry source as the person home page.
     */
    private fun gotoChatRoom(roomBean: RoomBean) {
        ChatRoomActivity.load(roomBean.id, "personHome")
    }

    /**
     * Builds a new bottom sheet each time, so its block and follow labels reflect the current
     * block and follow state.
     */
    private fun showMoreDialog() {
        if (!::mSyUserBean.isInitialized) return
        mPersonHomeBottomSheet = PersonHomeBottomSheet(activity!!)
        val isBlack = mPresenter?.isBlack(mSyUserBean.em_username)
        val fansStr = if (isBlack!!) getString(R.string.person_home_unblack) else getString(R.string.person_home_doblack)
        val followStr = if (isConcern) getString(R.string.person_home_undofollow) else getString(R.string.person_home_dofollow)
        mPersonHomeBottomSheet.setBanText(fansStr)
        mPersonHomeBottomSheet.setFollowText(followStr)
        mPersonHomeBottomSheet.setCallback(object : PersonHomeBottomSheet.Callback {
            override fun onTVClick(v: View) {
                when (v.id) {
                    R.id.person_home_more_follow -> {
                        if (isConcern) {
                            val personHomeDialog = PersonHomeDialog(activity!!)
                            personHomeDialog.setMessage(getString(R.string.person_home_follow_hint))
                            personHomeDialog.setCancelText(getString(R.string.person_home_cancel))
                            personHomeDialog.setConfirmText(getString(R.string.person_home_ok))
                            personHomeDialog.setCallback(object : PersonHomeDialog.Callback {
                                override fun onCancel(v: View) {
                                    personHomeDialog.dismiss()
                                }

                                override fun onConfirm(v: View) {
                                    mPresenter?.cancelConcern(mUid)
                                    personHomeDialog.dismiss()
                                }

                            })
                            personHomeDialog.show()
                        } else {
                            mPresenter?.doConcern(mUid)
                        }
                    }

                    // Without a network the handler returns early, which also skips the dismiss
                    // below, so the sheet stays open.
                    R.id.person_home_more_ban -> {
                        if (!NetworkUtils2.isConnected()) return
                        // Block state is read again at tap time instead of reusing the label's
                        // value; the success toast is shown right after the request call, without
                        // waiting for a result.
                        val isBlack1 = mPresenter?.isBlack(mSyUserBean.em_username)
                        if (isBlack1!!) {
                            mPresenter?.unBlack(mSyUserBean.em_username)
                            ToastUtils2.showToast(getString(R.string.person_home_unblack_success))
                        } else {
                            mPresenter?.doBlack(mSyUserBean.em_username)
                            ToastUtils2.showToast(getString(R.string.person_home_doblack_success))
                        }

                    }

                    // Opens the feedback page with type 1.
                    R.id.person_home_more_report -> {
                        (ARouter.getInstance().build("/feedback/load").navigation() as FeedBackService).open(activity!!, 1)
                    }
                }

                // Every other item closes the sheet after its action.
                mPersonHomeBottomSheet.dismiss()
            }

        })
        mPersonHomeBottomSheet.show()
    }

    /**
     * Called after a follow or unfollow action; when the user is now followed, the follow button
     * hides and the notification prompt is offered.
     */
    override fun showAddConfirmConcern(isConcern: Boolean) {
        this.isConcern = isConcern
        if (this.isConcern) {
            personTvFollow.visibility = View.GONE
            OpenNotifyClickListener.show(activity!!)
        } else {
            personTvFollow.visibility = View.VISIBLE
        }
    }

    /**
     * Same state update as showAddConfirmConcern, for the initial follow-state load, without the
     * notification prompt.
     */
    override fun showConfirmConcern(isConcern: Boolean) {
        this.isConcern = isConcern
        if (this.isConcern) {
            personTvFollow.visibility = View.GONE
        } else {
            personTvFollow.visibility = View.VISIBLE
        }
    }

    /**
     * Shows the room the user is currently in; selecting the title lets a TextView that uses
     * marquee scroll its text.
     */
    override fun showUserJoind(roomBean: RoomBean) {
        LogUtils2.e(TAG, "showUserJoind" + roomBean)
        personCurrentRoomLy.visibility = View.VISIBLE
        this.mRoomBean = roomBean
        personTvGoRoomTitle2.text = mRoomBean.name
        personTvGoRoomTitle2.isSelected = true
        ImageLoader.showImg(mRoomBean.icon, personIvIcon, R.drawable.sy_drawable_default_head_photo)
        // The drawable set here is an animation list; it is cast and started so the room icon
        // animates, and it is stopped in onDestroy.
        personIvIconAnim.setImageResource(R.drawable.anim_person_home_currenthome)
        animationDrawable =
                (personIvIconAnim.drawable as AnimationDrawable)
        animationDrawable.start()
    }

    /**
     * Fills the follow, fan and visitor counters from one totals result.
     */
    override fun showConcernTotal(concernTotalResult: ConcernTotalResult) {
        personTvFollowNum.text = concernTotalResult.concern_total.toString()
        personTvFansNum.text = concernTotalResult.fans_total.toString()
        personTvVisitorsNum.text = concernTotalResult.track_total.toString()
    }

    /**
     * The board gets the list even when it is null; the click listener is attached only for a
     * non-null result.
     */
    override fun showBoardData(topUserbeanLists: TopUserBeanList?) {
        personBoard.setData(topUserbeanLists?.list)
        if (topUserbeanLists == null) {
            return
        }
        personBoard.setOnItemClickListener(object : ChatRoomBoardLayout.OnItemClickListener {

            // Item taps and the more action both open the rank list for the shown user with source
            // code 2.
            override fun onItemClick(userBean: SyUserBean, position: Int) {
                RouterHelper.build("/voice/RankListActivity")
                    ?.withString(VoiceConstants.RANK_USER_ID, mSyUserBean.userid.toString())
                    ?.withInt("go_rank_from", 2)
                    ?.navigation()
            }

            override fun onMoreClick() {
                RouterHelper.build("/voice/RankListActivity")
                    ?.withString(VoiceConstants.RANK_USER_ID, mSyUserBean.userid.toString())
                    ?.withInt("go_rank_from", 2)
                    ?.navigation()
            }
        })

    }

    /**
     * Releases everything the page started: room animation, banner timer and voice player.
     * isPlaying is cleared before the interrupt so the progress loop exits, and queued handler
     * messages are dropped so none reach the released player.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (::animationDrawable.isInitialized && animationDrawable.isRunning) {
            animationDrawable.stop()
        }
        bannerDisposable?.dispose()

        if (::mediaPlayer.isInitialized) {
            if (mediaPlayer.isPlaying) {
                mediaPlayer.pause()
            }
            mediaPlayer.release()
        }
        isPlaying = false
        if (timeThread != null) {
            timeThread!!.interrupt()
        }
        myHandler.removeCallbacksAndMessages(null)
    }

    override fun errorNoNet() {
        stateLayout.showError("", StateLayout.Error.NETWORK_UNAVILABLE)
    }

    /**
     * Holds the fragment weakly so messages still queued after the page goes away do not keep it
     * in memory.
     */
    class MyHandler(fragment: PersonHomeFragment) : Handler() {
        private val mFragment: WeakReference<PersonHomeFragment>?

        init {
            mFragment = WeakReference(fragment)
        }
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            val fragment = mFragment!!.get()!!
            // Message 100 is the progress tick posted by updatePlayTime.
            if (msg.what == 100) {

                // Remaining time in tenths of a second: a positive server duration is turned into
                // milliseconds plus 400. For example, voice_duration 12 and position 3000 ms give
                // (12400 - 3000) / 100 = 94; negative values show as 0.
                var voiceDuration = fragment.mediaPlayer.duration
                if (fragment.mSyUserBean.voice_duration > 0) {
                    voiceDuration = (fragment.mSyUserBean.voice_duration * 1000) + 400
                }
                val time = ((voiceDuration - fragment.mediaPlayer.currentPosition) / 100)
                LogUtils2.eTag("handleMessage100", time.toString() + "---" + voiceDuration / 100 + "---" + fragment.mediaPlayer.duration / 100)
                fragment.personVoiceTvTime.text = ApiErrorUtils.formatVoiceTime(if (time < 0) 0 else time)

                // Once the player is no longer playing (finished or paused), the full length and
                // the play icon come back, and isPlaying = false ends the progress loop.
                if (!fragment.mediaPlayer.isPlaying) {
                    if (fragment.mSyUserBean.voice_duration > 0) {
                        fragment.personVoiceTvTime.text = ApiErrorUtils.formatVoiceTime(fragment.mSyUserBean.voice_duration * 10)
                    } else {
                        fragment.personVoiceTvTime.text = ApiErrorUtils.formatVoiceTime(fragment.mediaPlayer.duration / 100)

                    }
                    fragment.personVoiceIvplay.setBackgroundResource(R.drawable.iv_personhome_voice_play)
                    fragment.isPlaying = false

                }

            }
        }
    }


    /**
     * Starts playback and a new progress thread; isPlaying must be set before updatePlayTime,
     * because the thread's loop checks it at once.
     */
    private fun playVoice() {
        try {
            mediaPlayer.start()
            isPlaying = true
            updatePlayTime()
        } catch (e: IOException) {
            e.printStackTrace()
        }

    }

    /**
     * Each call starts a new thread that posts a tick every 100 ms until isPlaying turns false or
     * the sleep is interrupted.
     */
    private fun updatePlayTime() {
        timeThread = Thread(Runnable {
            try {
                while (isPlaying) {
                    myHandler.sendEmptyMessage(100)
                    Thread.sleep(100L)
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        })
        timeThread?.start()
    }

    /**
     * After a moment is created, the child fragment at the current page index is refreshed if it
     * is the moment list and is still added.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQ_CREATE_FRAGMENT_CODE && resultCode == Activity.RESULT_OK) {
            personViewPager.let { personViewPager ->

                val fragment = childFragmentManager.fragments?.get(personViewPager.currentItem)
                if (fragment is SyMomentRecyclerFragment) {
                    LogUtils2.dTag("momentCreate", "currentFragment is ${fragment}" + ",add state=${fragment.isAdded}")
                    if (fragment.isAdded) {
                        fragment.refreshView()
                    }
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

}
