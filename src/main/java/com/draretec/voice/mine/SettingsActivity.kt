/*
 * Shows the account settings screen and turns taps on its rows into navigation, confirmation
 * dialogs or calls to routed services. initView binds the views, registers this activity as the
 * single click handler and fills in the cache size and version labels once. onResume recomputes
 * the identity label, and onClick reads that label back to decide whether to open the identity
 * scan screen. Logout clears the stored token and user info, then tells the IM, message center,
 * login and WebSocket services in turn before the screen closes.
 */
package com.draretec.voice.mine

import android.content.Context
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.le.a.config.AppConfig
import com.draretec.voice.baselib.BaseApplication
import com.draretec.voice.baselib.RouterHelper
import com.draretec.voice.baselib.base.BaseMVPActivity
import com.draretec.voice.baselib.bean.LoginChangeEvent
import com.draretec.voice.baselib.bean.SyUserBean
import com.draretec.voice.baselib.provider.SPManager
import com.draretec.voice.baselib.provider.route.FeedBackService
import com.draretec.voice.baselib.provider.route.IMService
import com.draretec.voice.baselib.provider.route.LoginService
import com.draretec.voice.baselib.provider.route.MessageCenterService
import com.draretec.voice.baselib.provider.route.UpdateServcie
import com.draretec.voice.baselib.provider.route.WsService
import com.draretec.voice.baselib.util.AppUtil
import com.draretec.voice.baselib.util.CommonDialog
import com.draretec.voice.baselib.util.FileManagerUtil
import com.draretec.voice.baselib.util.LogUtils2
import com.draretec.voice.baselib.util.ToastUtils2
import com.draretec.voice.baselib.widget.TitleLayout
import com.draretec.voice.voice.lib.constant.MineConstant
import org.greenrobot.eventbus.EventBus

/**
 * Registered under this path, so other modules open the screen through ARouter by path rather than
 * by class.
 */
@Route(path = "/mine/SettingsActivity")
class SettingsActivity : BaseMVPActivity<SettingPresenter>(), View.OnClickListener, SettingContact.View {
    /**
     * Each view is looked up on first access, so none can be read before the content view from
     * provideLayout is in place.
     */
    private val titleView: TitleLayout by lazy { findViewById<TitleLayout>(R.id.mine_tl_title_view) }
    private val mAboutusTextView: TextView by lazy { findViewById<TextView>(R.id.setting_aboutus) }
    private val mAboutusVersionTextView: TextView by lazy { findViewById<TextView>(R.id.setting_aboutus_version) }
    private val mChangePwd: View by lazy { findViewById<View>(R.id.setting_modify_pwd) }
    private val mCleanCacheLayout: RelativeLayout by lazy { findViewById<RelativeLayout>(R.id.setting_cleanCache) }
    private val mCleanCacheSizeTextView: TextView by lazy { findViewById<TextView>(R.id.setting_cleanCacheSize) }
    private val mLogOutBtn: TextView by lazy { findViewById<TextView>(R.id.btn_logout) }
    private val mIdentityTextView: TextView by lazy { findViewById<TextView>(R.id.setting_vertityId_text) }
    private val mIdentityResultTextView: TextView by lazy { findViewById<TextView>(R.id.setting_vertityId_result) }
    private val mSettingTextView: TextView by lazy { findViewById<TextView>(R.id.setting_feedback) }
    private val mUpdateLayout: RelativeLayout by lazy { findViewById<RelativeLayout>(R.id.setting_update) }
    private val mUpdateVersonTextView: TextView by lazy { findViewById<TextView>(R.id.setting_update_verson) }

    override fun provideLayout(): Int = R.layout.activity_setting

    /**
     * Dispatches on view id; only the seven views given this listener in initView reach this
     * method.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.setting_aboutus -> ARouter.getInstance().build("/mine/AboutActivity").navigation()

            R.id.setting_cleanCache -> CommonDialog(this)
                .setContent("需要清空缓存数据吗?")
                .setCancelText("取消")
                .setCancelListener(View.OnClickListener { })
                .setConfirmText("确定")
                .setConfirmListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        FileManagerUtil.clearAllCache(this@SettingsActivity)
                        // The label is set to a fixed zero string after clearing, without
                        // measuring the cache again.
                        mCleanCacheSizeTextView.text = "0.0Byte"
                    }
                }).show()

            // Password change reuses the login screen, switched into its change-password state by
            // the int extra and handed the stored access token.
            R.id.setting_modify_pwd -> ARouter.getInstance().build("/mine/LoginActivity")
                .withInt(MineConstant.TO_LOGIN_INTENT_LOGIN_STATE, MineConstant.LOGIN_STATE_CHANGEPWD)
                .withString(MineConstant.TO_LOGIN_INTENT_LOGIN_ACCESS_TOKEN, SPManager.getAccessToken())
                .navigation()

            R.id.btn_logout -> CommonDialog(this)
                .setContent("你真的要退出登录吗?")
                .setCancelText("取消")
                .setCancelListener(View.OnClickListener { })
                .setConfirmText("确定")
                .setConfirmListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        // Local credentials are wiped before any routed service is notified.
                        SPManager.setAccessToken("")
                        SPManager.removeCurrentUserInfo()
                        // 断开IM的登录
                        (ARouter.getInstance().build("/im/app").navigation() as? IMService)?.logout()
                        LogUtils2.log("ChatRoomFragment","SettingsActivity")
                        EventBus.getDefault().post(LoginChangeEvent(false))
                        //通知消息中心登出
                        (ARouter.getInstance().build("/messagecenter/update").navigation() as? MessageCenterService)
                            ?.updateUser(SyUserBean())
                        //清除登录信息
                        (ARouter.getInstance().build("/login/service").navigation() as? LoginService)?.logout(this@SettingsActivity)
                        //断开Ws连接
                        (ARouter.getInstance().build("/ws/login").navigation() as? WsService)?.onLoginChange()
                        // The login screen is opened only outside the Letv channel; in either case
                        // this screen finishes.
                        if(!BaseApplication.isLetvChannel()){
                            RouterHelper.navigate("/mine/LoginActivity")
                        }
                        finish()
                    }
                }).show()

            // The branch reads the label text written by checkIdentityResult, so changing that
            // wording in one place but not the other breaks the check.
            R.id.setting_vertityId_text -> {
                if (mIdentityResultTextView.text == "已认证") {
                    ToastUtils2.show(mIdentityResultTextView.text)
                    // Returning here shows the status as a toast and skips the scan screen.
                    return
                }
                ARouter.getInstance().build("/identify/scan").navigation()
            }

            R.id.setting_feedback -> (ARouter.getInstance().build("/feedback/load").navigation() as? FeedBackService)?.open(this, 5)

            R.id.setting_update ->{
                (ARouter.getInstance().build("/checkverson/init").navigation() as? UpdateServcie)?.CheckUpdate(this)
            }
        }
    }

    /**
     * Runs the base setup first, then attaches the presenter; if getMPresenter returns null the
     * attach is skipped.
     */
    override fun initView() {
        super.initView()
        getMPresenter()?.attachView(this)
        titleView.setOnLeftClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                finish()
            }
        })

        mAboutusTextView.setOnClickListener(this)
        mCleanCacheLayout.setOnClickListener(this)
        mIdentityTextView.setOnClickListener(this)
        mLogOutBtn.setOnClickListener(this)
        mSettingTextView.setOnClickListener(this)
        mUpdateLayout.setOnClickListener(this)
        mChangePwd.setOnClickListener(this)

        // Cache size is measured once here, so it is not refreshed when the user comes back to
        // this screen.
        val totalSize = FileManagerUtil.getTotalCacheSize(this)
        mCleanCacheSizeTextView.text = totalSize
        // The about row uses AppConfig's version name while the update row asks AppUtil, so the
        // two labels come from different sources.
        mAboutusVersionTextView.text = "V${AppConfig.versionName}"
        mUpdateVersonTextView.text = "当前版本"+AppUtil.getVersionName(this)
    }

    /**
     * Only auth_model equal to 2 counts as verified; a missing user gives 0 through the elvis
     * operator, so for example null user info or auth_model 1 both show the unverified text.
     */
    private fun checkIdentityResult() {
        mIdentityResultTextView.text =
            if ((SPManager.getCurrentUserInfo()?.auth_model ?: 0) == 2) "已认证" else "未认证"
    }

    override fun uploadResult(isSucess: Boolean) {

    }

    /**
     * Recomputed on every resume, so coming back from the identity scan screen updates the label
     * and the click check in onClick.
     */
    override fun onResume() {
        super.onResume()
        checkIdentityResult()
    }
}
