package com.draretec.voice.sdk

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.widget.RelativeLayout
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.chaychan.library.BottomBarLayout
import com.gyf.barlibrary.ImmersionBar
import com.hyphenate.chat.EMClient
import com.draretec.voice.baselib.BaseApplication
import com.draretec.voice.baselib.base.BaseActivity
import com.draretec.voice.baselib.bean.EventMessage
import com.draretec.voice.baselib.constants.CommonConstants
import com.draretec.voice.baselib.constants.EventCodes
import com.draretec.voice.baselib.provider.SPManager
import com.draretec.voice.baselib.provider.route.IDailyTaskService
import com.draretec.voice.baselib.util.EventBusHelper
import com.draretec.voice.baselib.util.LogUtils2
import com.draretec.voice.baselib.util.ToastUtils2
import com.draretec.voice.baselib.widget.NoScrollViewPager
import com.draretec.voice.common.event.MomentSquareRefreshEvent
import com.draretec.voice.find.view.fragment.FindFriendFragment
import com.draretec.voice.gift.lib.SyAnimationManager
import com.draretec.voice.mine.utils.DailyTaskManager
import com.draretec.voice.mine.view.fragment.MineFragment
import com.draretec.voice.network.base.BaseHttpLoader
import com.draretec.voice.network.result.HttpResponse
import com.draretec.voice.network.result.PropertyResult
import com.draretec.voice.network.service.ApiEndpoints
import com.draretec.voice.client.message.lib.ClientMessageManager
import com.draretec.voice.voice.lib.ui.ChatRoomActivity
import com.draretec.voice.voice.lib.ui.fragment.ChatRoomLoginGiftFragment
import com.draretec.voice.voice.lib.ui.fragment.RoomHomeFragment
import io.reactivex.functions.Consumer
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.ThreadMode
import org.greenrobot.eventbus.Subscribe

@Route(path = "/app/MainActivity")
class SyMainActivity : BaseActivity() {

    private val mViewPager by lazy { findViewById<NoScrollViewPager>(R.id.main_viewpager) }
    private val mBottomBar by lazy { findViewById<BottomBarLayout>(R.id.main_nav) }
    private val mLayoutFloat by lazy { findViewById<RelativeLayout>(R.id.main_layout_float) }

    private val mLoginGiftFragment: ChatRoomLoginGiftFragment
            by lazy {
                ChatRoomLoginGiftFragment().apply { setup("-1", mLoginGiftCallback) }
            }

    private val mFragments: MutableList<Fragment> = mutableListOf()
    private var exitLastTime: Long = -1
    private val mSysMsgNotice = SysMsgNoticeCallback(this)

    private val mLoginGiftCallback = LoginGiftCallbackImpl()

    override fun provideLayout(): Int {
        return R.layout.sy_activity_main
    }

    override fun initView() {
        ImmersionBar.with(this)
            .fitsSystemWindows(true)
            .statusBarDarkFont(false)
            .statusBarColor(com.draretec.voice.baselib.R.color.color_ff6b9a)
            .init()
        requestPermission()

        //动画管理
        SyAnimationManager.load()

        ClientMessageManager.start()
    }

    private fun onPermissionGranted(isGranted: Boolean) {
        initFragments()
        initViewPager()
        dealWithScheme(intent)
        //消息
        try {
            val chatManager = EMClient.getInstance().chatManager()
            if (chatManager.getUnreadMessageCount() != 0) {
                showBadge(3, 1)
            } else {
                showBadge(3, 0)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            LogUtils2.e("error ${Unit}")
            showBadge(3, 0)
        }

        if (SPManager.hasUnreadSysMsg()) {
            showBadge(3, 1)
        }
        (ARouter.getInstance().build("/mine/DailyTaskManager").navigation() as IDailyTaskService).refreshTasks()
        if (intent.getBooleanExtra(CommonConstants.TYPE_LOGIN_GIFT, true)) {
            getLoginGift()
        }
    }

    private fun dealWithScheme(intent: Intent?) {
        if (null != intent) {
            val data = intent.data
            if (null != data) {
                LogUtils2.log("scheme", "M data:$data")
                val action = data.getQueryParameter("action")
                val actionInt = action?.toIntOrNull() ?: -1
                val from = data.getQueryParameter("from")
                when (actionInt) {
                    2 -> {
                        val roomId = data.getQueryParameter("roomid")
                        if (roomId != null) {
                            ChatRoomActivity.load(roomId, "list")
                        }
                    }
                    3 -> {
                        val deepUrl = data.getQueryParameter("url")
                        if (deepUrl != null) {
                            SyClient.doAction(this, SyClient.ACTION_OPEN_WEBVIEW, deepUrl)
                        }
                    }
                    else -> {
                    }
                }
            }
        }
    }

    private fun requestPermission() {
        onPermissionGranted(false)
    }

    override fun onStart() {
        super.onStart()
    }

    private fun initFragments() {
        mFragments.add(RoomHomeFragment().apply {
            setShowBack(intent.getBooleanExtra(CommonConstants.TYPE_SHOW_BACK_KEY, false))
            arguments = Bundle().apply {
                putBoolean("remove_page_refresh", true)
            }
        })
        mFragments.add(FindFriendFragment())
        mFragments.add(ARouter.getInstance().build("/mine/MomentSquareContainerFragment").navigation() as Fragment)
        mFragments.add(ARouter.getInstance().build("/im/MessageListFragment").navigation() as Fragment)
        mFragments.add(MineFragment())
    }

    private fun initViewPager() {
        val pagerAdapter = PagerAdapter(supportFragmentManager)
        mViewPager.setNoScroll(true)
        mViewPager.adapter = pagerAdapter
        mViewPager.offscreenPageLimit = mFragments.size - 1
        mBottomBar.setViewPager(mViewPager)
        mBottomBar.currentItem = 0
        mBottomBar.setOnItemSelectedListener { _, oldPos, newPos ->
            LogUtils2.e(newPos.toString())
            if (oldPos == newPos) {
                if(newPos == 2){
                    EventBus.getDefault().post(MomentSquareRefreshEvent())
                }
            }
            if (newPos != 3) {
                mBottomBar.hideNotify(newPos)
            }
            if (newPos == 0 || newPos == 4) {
                ImmersionBar.with(this)
                    .statusBarDarkFont(false)
                    .statusBarColor(com.draretec.voice.baselib.R.color.color_ff6b9a)
                    .init()
            } else {
                ImmersionBar.with(this)
                    .statusBarDarkFont(true)
                    .statusBarColor(R.color.color_82f5f6f7)
                    .init()
            }
        }
    }

    private fun getLoginGift() {
        if (!SPManager.getShowLoginGift())
            return
        val currentUser = SPManager.getCurrentUserInfo()
        if ((currentUser?.userid ?: 1000000000) < 1000000000) {
            BaseHttpLoader.observeSync(ApiEndpoints.UserApi.getProperty("bee_firstlogin")).`as`(bindAutoDispose())
                .subscribe(Consumer<HttpResponse<PropertyResult>> {
                    if (it.data?.value == 0) {
                        showLoginGift()
                    }
                }, Consumer<Throwable> { (it as java.lang.Throwable).printStackTrace() })
        } else {
            showLoginGift()
        }
    }

    fun showLoginGift() {
        LogUtils2.log("showLoginGift")
        try {
            if (mLoginGiftFragment.isAdded) {
                supportFragmentManager.beginTransaction().show(mLoginGiftFragment).commitNow()
            } else {
                supportFragmentManager.beginTransaction().add(R.id.main_layout_float, mLoginGiftFragment).commitNow()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    inner class PagerAdapter(fm: FragmentManager?) : FragmentPagerAdapter(fm) {
        override fun getItem(position: Int): Fragment {
            return mFragments[position]
        }

        override fun getCount(): Int {
            return mFragments.size
        }
    }

    /**
     * 显示Badge
     */
    fun showBadge(position: Int, badgeCount: Int) {
        if (badgeCount > 0) {
            mBottomBar.showNotify(position)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        SyClient.onCreate(this)
        SyClient.initAnchorState(this)
        SyClient.initDevId(this)
        EventBusHelper.register(this)
        registerSocket()
    }

    override fun onDestroy() {
        super.onDestroy()
        SyClient.onDestroy(this)
        EventBusHelper.unRegister(this)
        unRegisterSocket()
    }

    private fun registerSocket() {
        LogUtils2.log("registerSocket  mSysMsgNotice=$mSysMsgNotice")
        ClientMessageManager.addCallback(mSysMsgNotice)
    }

    private fun unRegisterSocket() {
        LogUtils2.log("registerSocket  mSysMsgNotice=$mSysMsgNotice")
        ClientMessageManager.removeCallback(mSysMsgNotice)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(eventMessage: EventMessage) {
        if (eventMessage.type == EventCodes.EventCode.dailyTaskRefresh()) {
            LogUtils2.log("dailyTask"," mine fragment receive new dailytask data notify,refresh ")
            val countShow = DailyTaskManager.getPrizeTaskCount()
            if (countShow > 0) {
                showBadge(4, countShow)
            } else {
                mBottomBar.hideNotify(4)
            }
        } else if (eventMessage.type == EventCodes.EventCode.imMessageStateChanged()
                || eventMessage.type == EventCodes.EventCode.conversationListRefresh()) {
            val chatManager = EMClient.getInstance().chatManager()
            if (chatManager.getUnreadMessageCount() != 0) {
                showBadge(3, 1)
            } else {
                mBottomBar.hideNotify(3)
            }
        }else if (eventMessage.type == EventCodes.EventCode.showMomentSquare()) {
            mBottomBar.currentItem = 2
        }else if (eventMessage.type == EventCodes.EventCode.systemMessageRead()) {
            mBottomBar.hideNotify(3)
        }
    }

    override fun onResume() {
        super.onResume()
        SyClient.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        SyClient.onPause(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when {
            requestCode == CommonConstants.REQ_FROM_TASK_TO_ROOMLIST && resultCode == Activity.RESULT_OK -> {
                mViewPager.currentItem = 0
            }
        }
    }

    override fun onBackPressed() {
        if (mLoginGiftFragment.isAdded && mLoginGiftFragment.isVisible) {
            supportFragmentManager.beginTransaction().remove(mLoginGiftFragment).commit()
        } else if (BaseApplication.isPartnerChannel()) {
            super.onBackPressed()
        } else {
            val nowTime = System.currentTimeMillis()
            if (exitLastTime != -1L && nowTime - exitLastTime < 1500) {
                super.onBackPressed()
            } else {
                ToastUtils2.showToast("再次点击退出程序")
            }
            exitLastTime = nowTime
        }
    }

    override fun isDarkStatusBar(): Boolean {
        return false
    }
}
