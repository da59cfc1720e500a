/*
 * A singleton entry point that a host app calls to start the SDK, log a user in or out, open rooms
 * or web pages, and pass on its own lifecycle events. Most work is handed to other modules found
 * by ARouter route paths at call time. Nearly every lookup is cast with as?, so a missing or
 * mismatched service is silently skipped. Login state is shared through SPManager: login writes
 * the third-party user, device id, access token and messaging credentials, and logout clears them.
 * Other modules learn of changes through EventBus events. onCreate and onDestroy are a pair that
 * start and stop ChatRoomService and MessageCenter.
 */
package com.draretec.voice.sdk

import android.app.Application
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.alibaba.android.arouter.launcher.ARouter
import com.draretec.voice.baselib.BaseApplication
import com.draretec.voice.baselib.RouterHelper
import com.draretec.voice.baselib.constants.ARouterConstants
import com.draretec.voice.baselib.base.BaseFragment
import com.draretec.voice.baselib.base.BaseFragmentActivity
import com.draretec.voice.baselib.bean.LetvLoginBean
import com.draretec.voice.baselib.bean.LoginChangeEvent
import com.draretec.voice.baselib.bean.SyUserBean
import com.draretec.voice.baselib.constants.CommonConstants
import com.draretec.voice.baselib.provider.SPManager
import com.draretec.voice.baselib.provider.RouterApplicationProvider
import com.draretec.voice.baselib.provider.route.FloatWindowService
import com.draretec.voice.baselib.provider.route.IMService
import com.draretec.voice.baselib.provider.route.LoginService
import com.draretec.voice.baselib.provider.route.LoginServiceCallback
import com.draretec.voice.baselib.provider.route.MessageCenterService
import com.draretec.voice.baselib.provider.route.SyVideoService
import com.draretec.voice.baselib.provider.route.VoiceService
import com.draretec.voice.baselib.util.AppUtil
import com.draretec.voice.baselib.util.DeviceIdUtil
import com.draretec.voice.baselib.util.LogUtils2
import com.draretec.voice.common.boot.BootConfigLoader
import com.draretec.voice.feedback.lib.FeedbackSdk
import com.draretec.voice.hdhzlib.HdhzUtils
import com.draretec.voice.im.utils.MessageContentFormatter
import com.draretec.voice.input.lib.SyInputLayout
import com.draretec.voice.message.center.lib.MessageCenter
import com.draretec.voice.mine.utils.DailyTaskManager
import com.draretec.voice.network.result.HttpResponse
import com.draretec.voice.network.service.ApiEndpoints
import com.draretec.voice.voice.lib.bean.LeaveChannelEvent
import com.draretec.voice.voice.lib.bean.ShowFloatViewEvent
import com.draretec.voice.voice.lib.service.ChatRoomService
import com.draretec.voice.voice.lib.ui.ChatRoomActivity
import com.draretec.voice.voice.lib.utils.ActionGuard
import com.draretec.voice.voice.lib.utils.SyDownloadHelper
import com.draretec.voice.voice.lib.utils.SyNotificationLoader
import com.le.a.config.AppConfig
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure
import com.umeng.commonsdk.statistics.common.DeviceConfig
import com.umeng.message.IUmengRegisterCallback
import com.umeng.message.PushAgent
import com.umeng.message.UmengNotificationClickHandler
import com.umeng.message.entity.UMessage

import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import org.greenrobot.eventbus.EventBus

/**
 * SDK 统一管理处
 */
object SyClient {


    private var isInited = false

    /**
     * Values listed in openChatActivity's doc for its from argument; that method's default is a
     * different string.
     */
    val FROM_FOCUS="letv-focus"
    val FROM_LIST="letv-list"
    val FROM_ALBUM="letv-album"


    private var application: Application? = null

    /**
     * The only action code doAction handles; the push click handler also uses it for type "3"
     * messages.
     */
    const val ACTION_OPEN_WEBVIEW = 1


    fun initSDK(application: Application, channel: Int, debug: Boolean) {
        if (isInited) {
            return
        }
        // BaseApplication is set up first, so the channel check below has a value to read.
        BaseApplication.init(application, channel, debug)
        this.application = application

        // Router setup, module onCreate hooks, boot config, input and video setup run only in the
        // main process; the feedback, hdhz and SPManager steps after this block run in every
        // process.
        if (AppUtil.inMainProcess(application)) {
            // initDevId writes a device id only when none is stored yet.
            if(!BaseApplication.isLetvChannel())initDevId(application)
            RouterHelper.init(application)
            // Each listed route whose service implements RouterApplicationProvider gets onCreate;
            // routes that resolve to nothing or to another type are skipped by the safe cast. This
            // runs after RouterHelper.init.
            ARouterConstants.MODULE_NEED_APP_INIT_LIST.forEach { (RouterHelper.getService(it) as? RouterApplicationProvider)?.onCreate(application) }
            BootConfigLoader.loadBootConfig()
            // 安装输入
            SyInputLayout.install()

            // onCreate runs this same video service init again with the application context.
            val videoService = RouterHelper.getService(route = "/streamer/SyVideoServiceImpl")
            if (videoService != null && videoService is SyVideoService) {
                videoService.init(application)
            }

        }

        //init feedback sdk
        FeedbackSdk.init(application)
        HdhzUtils.initHdhz(application)

        // These three preference flags are reset on every initSDK call, whatever was stored
        // before.
        SPManager.setHasShownFirstRechargeDialog(false)
        SPManager.setShowLoginGift(true)
        SPManager.setMainUpdateAutoJoin(true)
    }

    fun setLogable(enable: Boolean) {
        SPManager.setDebugEnable(enable)
    }

    /**
     * 初始化 umeng
     */
    fun initUmeng(application: Application) {
        UMConfigure.setLogEnabled(AppConfig.isTestAgora())
        // App key, channel code and push message secret all come from AppConfig; the device type
        // is fixed to phone.
        UMConfigure.init(
            application,
            AppConfig.getUmengKey(),
            AppConfig.getChannelCode(),
            UMConfigure.DEVICE_TYPE_PHONE,
            AppConfig.getUmengMessageKey()
        )
        LogUtils2.i("push", "umeng key:" + AppConfig.getUmengKey())
        // In manual mode, page views are recorded only where pages report them.
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.MANUAL)
        //捕获崩溃
        MobclickAgent.setCatchUncaughtExceptions(true)
        UMConfigure.setProcessEvent(true)
        //打开调试
        UMConfigure.setLogEnabled(true)
        val mPushAgent = PushAgent.getInstance(application)
        //设置通知栏数量，超过折叠
        mPushAgent.setDisplayNotificationNumber(10)
        mPushAgent.setMuteDurationSeconds(1)

        //点击通知回调（自定义设置）
        mPushAgent.setNotificationClickHandler(object : UmengNotificationClickHandler() {
            // Only custom actions are routed here, by the "type" extra. For extras {type:"2",
            // roomid:"88"} with lastChannelID "88", the handler logs and returns without reloading
            // the room. With roomid "90" it loads room "90" with from "list". Types other than "2"
            // and "3", or a missing roomid or url, do nothing.
            override fun dealWithCustomAction(context: Context?, msg: UMessage?) {
                LogUtils2.i("push", "click umeng push notification:" + msg?.title)
                if(msg != null && msg.extra != null) {
                    msg.extra["type"]?.run {
                        // type为2，跳转房间
                        // type为3，跳转webview页面
                        when(this) {
                            "2" -> msg.extra["roomid"]?.run {
                                val location = ChatRoomActivity.lastChannelID

                                if (location != null && location == this) {
                                    LogUtils2.i("push", "推送的roomid和当前roomid相同：$location")
                                    // run is inline, so this return leaves dealWithCustomAction
                                    // itself.
                                    return
                                }

                                ChatRoomActivity.load(this, "list")
                            }
                            // WEB页面
                            "3" -> msg.extra["url"]?.run {
                                // context!! throws if the push library passes a null context.
                                doAction(
                                    context!!,
                                    ACTION_OPEN_WEBVIEW,
                                    this
                                )
                            }
                            else -> Unit
                        }
                    }

                }
            }
        })
        // Notification resources are looked up under the SDK's package name, not the host's.
        mPushAgent.resourcePackageName = "com.draretec.voice.sdk"
        // The registration result is only logged; the device token is not stored.
        mPushAgent.register(object : IUmengRegisterCallback {
            override fun onSuccess(deviceToken: String) {
                LogUtils2.i("push", "注册成功：deviceToken：-------->  $deviceToken")
            }

            override fun onFailure(s: String, s1: String) {
                LogUtils2.e("push", "注册失败：-------->  s:" + s + ",s1:" + s1)
            }
        })


    }

    fun initAnchorState(context: Context) {
        SyNotificationLoader.getAnchorState(context)
    }

    /**
     * If the login service route is missing or of another type, the callback is dropped.
     */
    fun setCallback(callback: LoginServiceCallback) {
        (ARouter.getInstance().build("/login/service").navigation() as? LoginService)?.setCallback(callback)
    }

    /**
     * Auto-install is switched on whatever isOpen is; only silent download follows the flag.
     */
    fun setSySilenceDownLoad(isOpen:Boolean){
        SyDownloadHelper.enableSilenceDown(isOpen)
        SyDownloadHelper.enableAutoInstall()
    }

    /**
     * Stores a hash of Umeng's general device id, made by DeviceIdUtil.getDeviceIdMd5, but only
     * when no device id is stored. Any exception is swallowed and leaves the stored value
     * unchanged, so a later call tries again.
     */
    fun initDevId(context: Context?){
        try {

            if (SPManager.getThirdDeviceInfo().isEmpty()) {
                val str = DeviceConfig.getDeviceIdForGeneral(context)
                val deviceid = DeviceIdUtil.getDeviceIdMd5(str)
                SPManager.setThirdDeviceInfo(deviceid)
            }
        } catch (ex: Exception) {

        }
    }

    fun createRoomListFragment(): BaseFragment {
        // A hard cast: this throws if the route gives null or a non-BaseFragment.
        return ARouter.getInstance().build("/voice/ChatRoomFragment").navigation() as BaseFragment
    }

    /**
     * 开启房间
     * @param [from] letv-focus|letv-list|letv-album
     */
    @JvmOverloads
    fun openChatActivity(roomID: String,from: String="letv") {
        // Main is opened first with the back key and login gift flags, then the room is loaded.
        ARouter.getInstance().build("/app/MainActivity")
            ?.withBoolean(CommonConstants.TYPE_SHOW_BACK_KEY, true)
            ?.withBoolean(CommonConstants.TYPE_LOGIN_GIFT, true)
            ?.navigation()
        ChatRoomActivity.load(roomID, from)
    }

    fun setDeviceInfo(devid:String){
        // Overwrites the stored device id unconditionally, unlike initDevId.
        SPManager.setThirdDeviceInfo(devid)
    }

    /**
     * 退出房间
     */
    fun closeChatRoom() {
        // Tells the room to leave its channel and hides the floating window.
        EventBus.getDefault().post(LeaveChannelEvent(true))
        EventBus.getDefault().post(ShowFloatViewEvent(null))
    }

    @JvmOverloads
    fun login(user: String, devid: String,username:String,avatar:String,needEditInfo:Boolean=true) {
        // User and device info are stored before any early return, so they persist even when login
        // stops for permissions.
        SPManager.setThirdUserInfo(user)
        SPManager.setThirdDeviceInfo(devid)

        // While runtime permissions are still required, login does nothing further.
        if (ActionGuard.isRunTimePermissionsRequired()) return


        val token = SPManager.getAccessToken()
        // Fast path without network: it needs a token, a cached user and both messaging
        // credentials. If any one is missing, it falls through to the server login.
        if (token.isNotEmpty()) {
            val userinfo = SPManager.getCurrentUserInfo()
            val emname = SPManager.getEMUserName()
            val empwd = SPManager.getEMPwd()
            // 0. 如果本地已缓存了用户信息，则直接初始化即可
            if (userinfo != null && emname.isNotEmpty() && empwd.isNotEmpty()) {

                MessageCenter.init(BaseApplication.INSTANCE, userinfo)
                //发送用户登录成功事件
                EventBus.getDefault().post(LoginChangeEvent(true))

                // 格式化一次消息样式
                MessageContentFormatter.formatList()
                return
            }
        }

        // 1. 走到本步骤时，需要拉取用户信息
        if (user.isNotEmpty()) {
            ApiEndpoints.UserApi.letvLogin(user)
                .subscribeOn(Schedulers.io())
                .subscribe(Consumer<HttpResponse<LetvLoginBean>> { httpResponse: HttpResponse<LetvLoginBean> ->
                    //保存用户信息
                    val bean = httpResponse.data
                    if (bean != null) {
                        // When the server asks for a mobile number, no token is saved. If a
                        // username was given, a local user holding only that name and avatar is
                        // cached and a login event is posted.
                        if(bean.need_mobile){
                            if(username.isNotEmpty()){
                                SPManager.setCurrentUserInfo(SyUserBean().apply { this.username = username; avatar_imgurl = avatar })
                                EventBus.getDefault().post(LoginChangeEvent(true))
                            }
                            return@Consumer
                        }
                        // These three values, with the cached user, are what the fast path checks
                        // on the next login.
                        SPManager.setAccessToken(bean.accesstoken)
                        SPManager.setEMUserName(bean.em_username)
                        SPManager.setEMPwd(bean.em_password)

                        //登录成功，刷新一下消息缓存
                        MessageContentFormatter.formatList()

                        //获取用户信息接口
                        val voiceService = ARouter.getInstance().build("/voice/chatRoom").navigation()
                        if (voiceService != null && voiceService is VoiceService) {
                            // After the user refresh, a pending skip flag is consumed once and
                            // nothing else happens. Otherwise, with the push flag set and
                            // needEditInfo true, the push flag is cleared. If this is also the
                            // first login, that flag is cleared too and the edit page opens. Since
                            // every flag ends up false, a second login never reopens the edit
                            // page.
                            voiceService.updateUser {

                                if(SPManager.getSkipEditInfo()){
                                    SPManager.setSkipEditInfo(false)
                                    return@updateUser
                                }

                                if(SPManager.getIsDrareTecPushLetv()&&needEditInfo){
                                    SPManager.setIsDrareTecPushLetv(false)
                                    if(SPManager.getIsFirstTimeLogin()){
                                        //进入编辑页
                                        SPManager.setIsFirstTimeLogin(false)
                                        RouterHelper.navigate("/mine/EditInfoActivity")
                                    }
                                }
                            }
                        }

                    }else{
                        // A response with null data and a request error both fall back to the same
                        // local name-and-avatar user. With an empty username they do nothing;
                        // errors are not logged.
                        if(username.isNotEmpty()){
                            SPManager.setCurrentUserInfo(SyUserBean().apply { this.username = username; avatar_imgurl = avatar })
                            EventBus.getDefault().post(LoginChangeEvent(true))
                        }
                    }
                },
                    Consumer { throwable ->
                        if(username.isNotEmpty()){
                            SPManager.setCurrentUserInfo(SyUserBean().apply { this.username = username; avatar_imgurl = avatar })
                            EventBus.getDefault().post(LoginChangeEvent(true))
                        }
                    }
                )
        }
    }

    fun logout() {

        // Only the user info is cleared; the stored device id is kept.
        SPManager.setThirdUserInfo("")

        //隐藏浮窗
        EventBus.getDefault().post(ShowFloatViewEvent(null))
        //关闭房间
        EventBus.getDefault().post(LeaveChannelEvent(true, isLogout = true))

        // Clearing this lets a later push for the same room open it, instead of being ignored as
        // the current room.
        ChatRoomActivity.lastChannelID = null

        //退出登录
        SPManager.setAccessToken("")
        // With the token empty and the cached user removed, the next login cannot take the fast
        // path.
        SPManager.removeCurrentUserInfo()

        val im = ARouter.getInstance().build("/im/app").navigation() as IMService?
        im?.logout()

        LogUtils2.i("ChatRoomFragment", "SyClient")
        EventBus.getDefault().post(LoginChangeEvent(false))
        //退出相关服务
        val messageCenterService =
            ARouter.getInstance().build("/messagecenter/update").navigation() as? MessageCenterService
        // The message center is handed an empty user rather than null.
        messageCenterService?.updateUser(SyUserBean())
    }

    /**
     * 回到首页
     */
    fun gotoMain() {
        // 格式化一次消息样式
        MessageContentFormatter.formatList()

        // Unlike openChatActivity, this does not set the login gift flag.
        ARouter.getInstance().build("/app/MainActivity")
            ?.withBoolean(CommonConstants.TYPE_SHOW_BACK_KEY, true)
            ?.navigation()
    }

    /**
     * 打开应用生命周期方法
     */
    fun onCreate(context: Context) {
        //预先启动 ChatRoomService
        context.startService(Intent(context, ChatRoomService::class.java))

        val userinfo = SPManager.getCurrentUserInfo() ?: SyUserBean()
        MessageCenter.init(context, userinfo)


        DailyTaskManager.refresh()
        val videoService = RouterHelper.getService(route = "/streamer/SyVideoServiceImpl")
        if (videoService != null && videoService is SyVideoService) {
            videoService.init(context.applicationContext as Application)
        }
    }

    /**
     * 打开应用生命周期方法
     */
    fun onResume(context: Context) {
        (ARouter.getInstance().build("/floatwindow/init").navigation() as? FloatWindowService)?.onResume()
    }

    /**
     * 打开应用生命周期方法
     */
    fun onPause(context: Context) {
        (ARouter.getInstance().build("/floatwindow/init").navigation() as? FloatWindowService)?.onPause()
    }

    /**
     * 页面显示状态变化时调用
     */
    fun onHiddenChange(hidden: Boolean) {
        // hidden true hides the floating window; false shows it again.
        if (hidden) {
            (ARouter.getInstance().build("/floatwindow/init").navigation() as? FloatWindowService)?.hide()
        } else {
            (ARouter.getInstance().build("/floatwindow/init").navigation() as? FloatWindowService)?.show()
        }
    }

    /**
     * 关闭应用生命周期方法
     */
    fun onDestroy(context: Context) {
        //销毁 ChatRoomService
        context.stopService(Intent(context, ChatRoomService::class.java))
        (ARouter.getInstance().build("/floatwindow/init").navigation() as? FloatWindowService)?.destroy()
        (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).cancelAll()

        //销毁消息服务
        MessageCenter.destroy()
        DailyTaskManager.destroy()
    }

    fun showProfileDialog(context: Context?) {
        ActionGuard.showDialog(context)
    }

    fun isInited(): Boolean {
        return BaseApplication.isInstanceInitialized()
    }

    /**
     * Only ACTION_OPEN_WEBVIEW is handled; other codes and an empty extra are ignored. The routed
     * fragment gives only its class name to BaseFragmentActivity.startWithArguments, and the page
     * gets the url and a fixed title through the bundle.
     */
    fun doAction(context: Context, action: Int, extra: String) {

        when (action) {
            ACTION_OPEN_WEBVIEW -> {
                // 包装一个webfragment作为参数跳转
                if (extra.isNotEmpty()) {
                    val webFragment =
                        ARouter.getInstance().build("/jsbridge/SyWebJsFragment").navigation() as? BaseFragment
                    webFragment?.run {
                        val bundle = Bundle()
                        bundle.putString("base_web_url", extra)
                        // If the url equals the stored "android_address" value and
                        // SyDownloadHelper says a silent download is needed, the background
                        // download starts before the page opens.
                        if (extra == SPManager.getKeyValue("android_address", "") && SyDownloadHelper.needSilenceDown(context)) {
                            SyDownloadHelper.asyncDownFiles(context)
                        }
                        bundle.putString("base_web_title", "网页")
                        BaseFragmentActivity.startWithArguments(
                            context,
                            this::class.java.name,
                            bundle
                        )
                    }
                }
            }
        }
    }

}
