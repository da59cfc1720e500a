/*
 * Shows the current user's profile page (avatar, name, ID, levels and follow, fan and visitor
 * counts) and sends taps on its rows to other screens. Data first comes from saved preferences in
 * initView. Later refreshes go through the presenter's checkUserInfo on resume, on visibility and
 * on login events, and the presenter answers through showUserInfo. showUserInfo then asks the
 * presenter for concern totals, which arrive in showUserConcernTotal. EventBus handlers live from
 * onViewCreated to onDestroyView, and every tap except back must pass a login check first.
 */
package com.draretec.voice.mine.view.fragment

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.draretec.voice.analytics.manager.UmengUtils
import com.draretec.voice.baselib.BaseApplication
import com.draretec.voice.baselib.RouterHelper
import com.draretec.voice.baselib.base.BaseFragment
import com.draretec.voice.baselib.base.BaseFragmentActivity
import com.draretec.voice.baselib.base.BaseMVPFragment
import com.draretec.voice.baselib.bean.ConcernTotalBean
import com.draretec.voice.baselib.bean.EventMessage
import com.draretec.voice.baselib.bean.LoginChangeEvent
import com.draretec.voice.baselib.bean.SyUserBean
import com.draretec.voice.baselib.constants.CommonConstants
import com.draretec.voice.baselib.constants.EventCodes
import com.draretec.voice.baselib.provider.SPManager
import com.draretec.voice.baselib.provider.route.NeedLoginService
import com.draretec.voice.baselib.util.DensityUtils
import com.draretec.voice.baselib.util.EventBusHelper
import com.draretec.voice.baselib.util.ImageLoader
import com.draretec.voice.baselib.util.LogUtils2
import com.draretec.voice.baselib.util.ToastUtils2
import com.draretec.voice.baselib.widget.BestIDView
import com.draretec.voice.baselib.widget.SyModelLevelView
import com.draretec.voice.baselib.widget.SyVipLevelView
import com.draretec.voice.input.lib.SyEmojiTextView
import com.draretec.voice.mine.R
import com.draretec.voice.mine.contact.MineContact
import com.draretec.voice.mine.presenter.MinePresenter
import com.draretec.voice.mine.utils.DailyTaskManager
import kotlinx.android.synthetic.main.mine_fragment_layout.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@Route(path = "/mine/MineFragment")
class MineFragment : BaseMVPFragment<MinePresenter>(), View.OnClickListener, MineContact.View {

    /**
     * Each view is looked up once, on first access, and then cached by lazy, so none of them may
     * be read before the layout has been inflated.
     */
    private val mineIvIcon by lazy { findViewById2<ImageView>(R.id.mine_iv_icon) }
    private val mineTvName by lazy { findViewById2<SyEmojiTextView>(R.id.mine_tv_name) }
    private val mineTvId by lazy { findViewById2<TextView>(R.id.mine_tv_id) }
    private val mineBestID by lazy { findViewById2<BestIDView>(R.id.mine_best_id) }
    private val mineTvIdCopy by lazy { findViewById2<TextView>(R.id.mine_tv_id_copy) }
    private val mineIvEdit by lazy { findViewById2<TextView>(R.id.mine_iv_edit) }
    private val mineLyMyWallet by lazy { findViewById2<RelativeLayout>(R.id.mine_ly_my_wallet) }
    private val mineLyTask by lazy { findViewById2<RelativeLayout>(R.id.mine_ly_task) }
    private val mineLyMyLevel by lazy { findViewById2<RelativeLayout>(R.id.mine_ly_my_level) }
    private val mineLySetting by lazy { findViewById2<RelativeLayout>(R.id.mine_ly_setting) }
    private val mineLyDressProp by lazy { findViewById2<RelativeLayout>(R.id.mine_ly_dressprop) }
    private val mineLyBag by lazy { findViewById2<View>(R.id.mine_ly_my_bag) }
    private val mineTvFollow by lazy { findViewById2<TextView>(R.id.mine_tv_follow) }
    private val mineTvVisitors by lazy { findViewById2<TextView>(R.id.mine_tv_visitors) }
    private val mineTvFans by lazy { findViewById2<TextView>(R.id.mine_tv_fans) }
    /**
     * Holds the user last shown. It is loaded from preferences in initView and replaced in
     * showUserInfo, and the click handlers read its userid with !!.
     */
    private var userBean: SyUserBean? = null
    private val mineIvBack by lazy { findViewById2<ImageView>(R.id.mine_iv_back) }
    private val mineLyFollowFans by lazy { findViewById2<LinearLayout>(R.id.mine_ly_follow_fans) }
    private val mineLyModelLevel by lazy { findViewById2<SyModelLevelView>(R.id.mine_ly_modellevel) }
    private val mineLyLevel by lazy { findViewById2<SyVipLevelView>(R.id.mine_ly_level) }
    private val mineLyTop by lazy { findViewById2<RelativeLayout>(R.id.mine_ly_top) }
    private val mineLyFollow by lazy { findViewById2<LinearLayout>(R.id.mine_ly_follow) }
    private val mineLyVisitors by lazy { findViewById2<View>(R.id.mine_ly_visitors) }
    private val mineLyFans by lazy { findViewById2<LinearLayout>(R.id.mine_ly_fans) }
    private val mineIvGoPh by lazy { findViewById2<ImageView>(R.id.mine_iv_go_ph) }


    /**
     * Preference key for the one-time profile hint. Once it is stored as "true", showUserInfo no
     * longer shows mineIvGoPh.
     */
    private val IS_SHOW_PESON_HINT = "is_show_person_hint"

    override fun provideLayout(): Int {
        return R.layout.mine_fragment_layout
    }

    /**
     * Attaches the presenter before any presenter call, wires every click to onClick, then draws
     * either the saved user or the logged-out placeholders.
     */
    override fun initView(rootView: View) {
        mPresenter?.attachView(this)
        if (BaseApplication.isLetvChannel()) {
            mineLyTop.fitsSystemWindows = true
            mineIvBack.visibility = View.VISIBLE
        } else {
            // INVISIBLE, not GONE, so the back arrow's space stays in the layout.
            mineIvBack.visibility = View.INVISIBLE
        }
        mineTvIdCopy.setOnClickListener(this)
        mineIvEdit.setOnClickListener(this)
        mineLyTask.setOnClickListener(this)
        mineLyMyWallet.setOnClickListener(this)
        mineLyMyLevel.setOnClickListener(this)
        mineLySetting.setOnClickListener(this)
        mineLyDressProp.setOnClickListener(this)
        mineIvBack.setOnClickListener(this)
        mineLyFollow.setOnClickListener(this)
        mineLyFans.setOnClickListener(this)
        mineLyVisitors.setOnClickListener(this)
        mineLyBag.setOnClickListener(this)
        mineIvIcon.setOnClickListener(this)
        mineTvName.setOnClickListener(this)
        mineTvId.setOnClickListener(this)
        mineIvGoPh.setOnClickListener(this)
        mineLyTop.setOnClickListener(this)

        // Only the exact value "1" shows the dress-prop row; any other value, including an absent
        // one, hides it.
        val displayDressProp = SPManager.getKeyValue(SPManager.KEY_BOOT_CONFIG_PROPSHOP)
        if (displayDressProp == "1") {
            this.mineLyDressProp.visibility = View.VISIBLE
        } else {
            this.mineLyDressProp.visibility = View.GONE
        }

        userBean = SPManager.getCurrentUserInfo()
        // Both a non-empty access token and a stored user are needed; if either is missing, the
        // placeholders are shown.
        if (SPManager.getAccessToken().isNotEmpty() && userBean != null) {
            userBean!!.let {
                showUserInfo(it)
            }
        } else {
            showUnUserInfo()
        }

    }

    /**
     * Resets every profile field to a logged-out state: level -1 for the model level, the VIP
     * level and best ID hidden, the default avatar via an empty URL, edit hidden and all counts
     * "0". userBean keeps its old value.
     */
    private fun showUnUserInfo() {
        mineTvName.text = "未登录"
        mineTvId.text = getString(R.string.mine_username_id) + "未知"
        mineLyModelLevel.setLevel(-1, 0)
        mineLyLevel.visibility = View.GONE
        ImageLoader.showCircleImg("", mineIvIcon, R.drawable.sy_drawable_default_head_photo)
        mineIvEdit.visibility = View.INVISIBLE
        mineTvFollow.text = "0"
        mineTvFans.text = "0"
        mineTvVisitors.text = "0"
        mineBestID.visibility = View.GONE
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        //检查每日任务完成情况
        refreshTaskRedNotice()
        // Registered here and unregistered in onDestroyView, so the handlers below, which touch
        // views, only run while the view hierarchy exists.
        EventBusHelper.register(this)
    }

    override fun onDestroyView() {
        EventBusHelper.unRegister(this)
        super.onDestroyView()
    }

    /**
     * A logout redraws the placeholders at once; a login asks the presenter to check the user info
     * again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLoginChange(loginEvent: LoginChangeEvent) {
        if (!loginEvent.login)
            showUnUserInfo()
        else
            mPresenter?.checkUserInfo()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(eventMessage: EventMessage)  {
        // Only the daily-task refresh code is handled; any other event type is ignored.
        if (eventMessage.type == EventCodes.EventCode.dailyTaskRefresh()) {
            LogUtils2.i("dailyTask"," mine fragment receive new dailytask data notify,refresh ")
            refreshTaskRedNotice()
        }

    }

    private fun refreshTaskRedNotice() {
        // The prize badge shows only for a count above zero; zero or less hides it.
        if (DailyTaskManager.getPrizeTaskCount() > 0) {
            task_prize_count.visibility = View.VISIBLE
        } else {
            task_prize_count.visibility = View.GONE
        }
    }

    /**
     * Called by the presenter with fresh data and stored as the new userBean, so later clicks use
     * this user.
     */
    override fun showUserInfo(syUserBean: SyUserBean) {
        this.userBean = syUserBean
        //userName 设置最大宽度
        if (userBean != null && userBean?.is_streamer == 1)
            // Streamers reserve 226dp beside the name instead of 192dp. For example, on a 1080px
            // screen where dp2px multiplies by 3, the name gets 1080 - 678 = 402px as a streamer
            // and 1080 - 576 = 504px otherwise.
            mineTvName.maxWidth = DensityUtils.getScreenWidth(mActivity) - DensityUtils.dp2px(226f)
        else
            mineTvName.maxWidth = DensityUtils.getScreenWidth(mActivity) - DensityUtils.dp2px(192f)

        mineTvName.text = wrapTextWithMaxWidth(mineTvName, userBean!!.username.orEmpty(), mineTvName.maxWidth.toFloat())

        // The ID text is the same in both branches. A bestid of 0 only means the best-ID badge
        // stays hidden.
        if (userBean?.bestid == 0) {
            mineTvId.text = getString(R.string.mine_username_id) + userBean?.userid.toString()
            mineBestID.visibility = View.GONE
        } else {
            mineTvId.text = getString(R.string.mine_username_id) + userBean?.userid.toString()
            mineBestID.setBestID(userBean?.bestid.toString(), useLargeStyle = false)
            mineBestID.visibility = View.VISIBLE
        }
        // A non-streamer passes -1 as the level, so only the privilege value drives that view.
        mineLyModelLevel.setLevel(if (userBean!!.is_streamer == 1) userBean!!.streamer_level else -1, userBean!!.privilege)
        mineLyLevel.visibility = View.VISIBLE
        mineLyLevel.setLevel(userBean!!.level)
        ImageLoader.showCircleImg(userBean?.avatar_imgurl, mineIvIcon, R.drawable.sy_drawable_default_head_photo)
        mineIvEdit.visibility = View.VISIBLE
        // Starts the counts request; its result is drawn by showUserConcernTotal.
        mPresenter?.getConcernTotal(userBean!!.userid)
        // The hint shows when the key is still unset (read as "false") and a token exists. "true"
        // is written at once, so it appears at most once, and any tap hides it again in onClick.
        if (SPManager.getKeyValue(IS_SHOW_PESON_HINT, "false") == "false" && SPManager.getAccessToken().isNotEmpty()) {
            mineIvGoPh.visibility = View.VISIBLE
            SPManager.setKeyValue(IS_SHOW_PESON_HINT, "true")
        }
    }

   /**
    * With no suffix, which is the only way it is called here, the content is ellipsized at the end
    * to maxWidth. With a suffix, content plus suffix is fitted into maxWidth minus the suffix
    * width. The callback marks truncation when start > 0, and only then is the suffix re-appended
    * after the ellipsis. Otherwise the untouched text, which already ends with the suffix, is
    * returned.
    */
   private fun wrapTextWithMaxWidth(textView: TextView, content: CharSequence, maxWidth: Float, suffix: String = ""): CharSequence {
        if (suffix.isNotEmpty()) {
            var isEllipsized = false
            val ellipsizedText = TextUtils.ellipsize("$content$suffix",textView.paint, maxWidth - textView.paint.measureText(suffix), TextUtils.TruncateAt.END,false, object: TextUtils.EllipsizeCallback{
                override fun ellipsized(start: Int, end: Int) {
                    isEllipsized = start > 0
                }
            })
            return if (isEllipsized) {
                "$ellipsizedText$suffix"
            } else {
                ellipsizedText.toString()
            }
        } else {
            return  TextUtils.ellipsize(content, textView.paint, maxWidth, TextUtils.TruncateAt.END)
        }
    }

    /**
     * Any tap first hides the hint. Back finishes the activity without a login check. Every other
     * tap stops here if needLogin returns true. The name, ID, hint icon and top area have no
     * branch below, so tapping them only hides the hint and runs the check.
     */
    override fun onClick(v: View?) {
        mineIvGoPh.visibility = View.GONE
        if (v != null && v.id == R.id.mine_iv_back) {
            mActivity.finish()
            return
        }

        val needLoginService = ARouter.getInstance().build("/voice/needlogin/init").navigation() as NeedLoginService
        if (needLoginService.needLogin(mActivity)) {
            return
        }
        when (v?.id) {
            // Copies the whole text shown in the ID view, including its label prefix. If the
            // clipboard service comes back null, nothing is copied but the toast still shows.
            R.id.mine_tv_id_copy -> {
                val text = mineTvId.text
                if (text != null) {
                    val cm = mActivity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
                    val mClipData = ClipData.newPlainText("Label", text.toString())
                    cm?.primaryClip = mClipData
                    ToastUtils2.showToast(mActivity.getString(R.string.mine_copy_success) + text)
                }
            }
            R.id.mine_iv_edit -> {
                RouterHelper.navigate("/voice/EditPersonHomeActivity")
            }
            R.id.mine_ly_task -> {
                // Opened with a request code, so the result is delivered to the hosting activity.
                ARouter.getInstance().build("/mine/DailyTaskActivity").navigation(activity, CommonConstants.REQ_FROM_TASK_TO_ROOMLIST)
            }
            R.id.mine_ly_my_wallet -> {
                RouterHelper.navigate("/mine/MyWalletActivity")
            }
            R.id.mine_ly_my_level  -> {
                BaseFragmentActivity.start(mActivity,LevelTabFragment::class.java.name )
            }
            // The routed fragment is used only for its class name, and the host activity starts
            // that class with the bundle. If the route does not give a BaseFragment, the as? cast
            // yields null and the tap does nothing.
            R.id.mine_iv_icon -> {
                //进入个人主页
                val baseFragment = ARouter.getInstance().build("/voice/PersonHomeFragment").navigation() as? BaseFragment?:return
                val bundle = Bundle()
                bundle.putInt(CommonConstants.PERSON_KEY_USER_ID, userBean!!.userid)
                BaseFragmentActivity.startWithArguments(mActivity,baseFragment.javaClass.name , bundle)
            }
            R.id.mine_ly_setting -> {
                RouterHelper.navigate("/mine/SettingsActivity")
            }
            R.id.mine_ly_dressprop -> {
                RouterHelper.build("/mine/MyDressPropActivity")?.navigation()
            }
            R.id.mine_ly_my_bag -> {
                // Here a hard cast is used, so a route that does not resolve to a BaseFragment
                // throws instead of returning.
                val baseFragment = ARouter.getInstance().build("/mine/MyBagFragment").navigation() as BaseFragment
                val bundle = Bundle()
                bundle.putInt(CommonConstants.PERSON_KEY_USER_ID, userBean!!.userid)
                BaseFragmentActivity.startWithArguments(mActivity, baseFragment.javaClass.name, bundle, getString(R.string.mine_my_bag))
            }
            R.id.mine_ly_follow -> {
                val baseFragment = ARouter.getInstance().build("/im/ImAddressListFragment").navigation() as BaseFragment
                val bundle = Bundle()
                // The follow and fans rows open the same list fragment; index 0 selects follows
                // and index 1 (below) selects fans.
                bundle.putInt(CommonConstants.TYPE_ADDRESS_INDEX_KEY, 0)
                BaseFragmentActivity.startWithArguments(mActivity, baseFragment.javaClass.name, bundle)
            }
            R.id.mine_ly_fans -> {
                val baseFragment = ARouter.getInstance().build("/im/ImAddressListFragment").navigation() as BaseFragment
                val bundle = Bundle()
                bundle.putInt(CommonConstants.TYPE_ADDRESS_INDEX_KEY, 1)
                BaseFragmentActivity.startWithArguments(mActivity, baseFragment.javaClass.name, bundle)
            }
            R.id.mine_ly_visitors -> {
                val bundle = Bundle()
                // The user ID comes from the saved preferences rather than from userBean.
                bundle.putInt("userId",SPManager.getCurrentUserInfo()?.userid!!)
                BaseFragmentActivity.startWithArguments(mActivity, VisitorsListFragment::class.java.name, bundle, "我的访客")
            }
        }
    }

    /**
     * Starts page statistics. The user is refreshed only when the fragment is not hidden, since a
     * hidden fragment still receives onResume.
     */
    override fun onResume() {
        UmengUtils.statisticsOnPageStart("sy_p_mine")
        super.onResume()

        Log.e("MineFragment", "${isHidden}")
        if (!isHidden) {
            mPresenter?.checkUserInfo()
        }
    }

    /**
     * Makes the follow/fans row visible and fills the three counts; track_live is the value shown
     * as visitors.
     */
    override fun showUserConcernTotal(concernTotalBean: ConcernTotalBean) {
        mineLyFollowFans.visibility = View.VISIBLE
        mineTvFollow.text = concernTotalBean.concern_total.toString()
        mineTvFans.text = concernTotalBean.fans_total.toString()
        mineTvVisitors.text = concernTotalBean.track_live.toString()
    }

    override fun onPause() {
        // Ends the page statistics started in onResume.
        UmengUtils.statisticsOnPageEnd("sy_p_mine")
        super.onPause()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        LogUtils2.e("onHiddenChanged", hidden.toString())
    }

    override fun onVisibleToUser() {
        //重写该方法注意添加超类方法以防止错误 super.onVisibleToUser();
        super.onVisibleToUser()
        // Refreshes the user each time the base class reports the fragment as visible, in addition
        // to the refresh in onResume.
        mPresenter?.checkUserInfo()
    }

}
