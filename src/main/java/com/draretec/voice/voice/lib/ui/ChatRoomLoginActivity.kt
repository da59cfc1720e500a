/*
 * Tries a silent third-party login from a stored uuid and sends the user to a login screen
 * whenever that cannot finish. initView records where the request came from, then getThirdUserInfo
 * calls letvLogin. On success it either passes the returned token to the login screen for phone
 * binding, or stores the tokens and refreshes the voice service's user. A missing uuid, a non-zero
 * code, null data or a request error all go to gotoLoginActivity, which finishes this activity
 * after navigating.
 */
package com.draretec.voice.voice.lib.ui

import android.content.Intent
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.gyf.barlibrary.ImmersionBar
import com.draretec.voice.baselib.BaseApplication
import com.draretec.voice.baselib.RouterHelper
import com.draretec.voice.baselib.base.BaseActivity
import com.draretec.voice.baselib.bean.LetvLoginBean
import com.draretec.voice.baselib.provider.SPManager
import com.draretec.voice.baselib.provider.route.LoginService
import com.draretec.voice.baselib.provider.route.VoiceService
import com.draretec.voice.network.service.ApiEndpoints
import com.draretec.voice.voice.lib.R
import com.draretec.voice.voice.lib.constant.RoomConstants
import com.draretec.voice.voice.lib.dialog.AuthDialog

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

@Route(path = "/voice/chatRoomLoginActivity")
class ChatRoomLoginActivity : BaseActivity() {

    companion object {
        /**
         * The origin defaults to "loginRequest" and is read back as mFrom, which is forwarded to
         * the login screen on non-Letv channels.
         */
        fun load(from: String = "loginRequest") {
            ARouter.getInstance().build("/voice/chatRoomLoginActivity")
                .withString(RoomConstants.ROOM_KEY_ROOM_FROM, from)
                .navigation()
        }

    }

    private var mFrom: String = ""
    override fun provideLayout(): Int {
        return R.layout.activity_chat_room
    }

    override fun initView() {
        ImmersionBar.with(this)
            .fullScreen(true)
            .transparentStatusBar()
            .transparentNavigationBar()
            .init()
        mFrom = intent.getStringExtra(RoomConstants.ROOM_KEY_ROOM_FROM)
        getThirdUserInfo()
    }


    private fun getThirdUserInfo() {
        val uuid = SPManager.getThirdUserInfo()
        // The loading state is shown before the uuid check, but only the two network callbacks
        // switch back to content.
        mStateLayout.showLoading(false)
        // An empty uuid means no third-party identity is stored, so the network call is skipped
        // and the login screen opens at once.
        if (uuid.isNotEmpty()) {
            ApiEndpoints.UserApi.letvLogin(uuid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .`as`(bindAutoDispose())
                .subscribe({ response ->
                    mStateLayout.showContent()
                    if (response.code == 0) {
                        val data = response.data
                        if (data != null) {
                            // When the account still needs a phone number, nothing is stored
                            // locally: the access token goes to the login screen with vendor "3".
                            if (data.need_mobile) {
                                //弹登陆窗口
                                gotoLoginActivity(data.accesstoken, "3")
                            } else {
                                SPManager.setAccessToken(data.accesstoken)//存储accessToken
                                SPManager.setEMUserName(data.em_username)
                                SPManager.setEMPwd(data.em_password)
                                //刷新userCenter
                                val tService = ARouter.getInstance().build("/voice/chatRoom")
                                    .navigation() as? VoiceService
                                // The safe cast skips the refresh if the "/voice/chatRoom" route
                                // does not resolve to a VoiceService.
                                tService?.updateUser()
                                //还没设置过性别
                                if (data.need_info && SPManager.getIsFirstTimeLogin()) {
                                    SPManager.setIsFirstTimeLogin(false)
                                    RouterHelper.navigate("/mine/EditInfoActivity")
                                }
                            }
                            // Both data branches end here; the phone-binding path also finishes
                            // inside gotoLoginActivity, so finish runs twice on that path.
                            finish()
                        } else {
                            gotoLoginActivity()
                        }
                    } else {
                        gotoLoginActivity()
                    }
                }, {
                    // Any error from the request leads to the same fallback as a failed response
                    // code.
                    mStateLayout.showContent()
                    gotoLoginActivity()
                })
        } else {
            gotoLoginActivity()
        }
    }

    /**
     * Closing the dialog also closes this activity.
     */
    private fun showAuthDialog(bean: LetvLoginBean) {
        val dialog = AuthDialog(this)
        dialog.setOnDismissListener {
            finish()
        }
        dialog.show(bean)
    }

    /**
     * On the Letv channel, a non-empty token goes to the login screen with its vendor; with no
     * token, the push flag is set and the login is handed to LoginService.
     */
    private fun gotoLoginActivity(user: String? = null, vendor: String? = null) {
        val isJlhz = BaseApplication.isLetvChannel()
        if (isJlhz) {
            if (user != null && user.isNotEmpty()) {
                ARouter.getInstance().build("/mine/LoginActivity")
                    .withFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    .withString("token", user)
                    .withString("vendor", vendor)
                    .navigation(this)
            } else {
                SPManager.setIsDrareTecPushLetv(true)
                val loginService =
                    ARouter.getInstance().build("/login/service").navigation() as? LoginService
                loginService?.login(this)
            }


        } else {
            // The origin is forwarded so the login screen knows why it opened; a blank origin
            // falls back to the default in load.
            val from = if (mFrom.isNullOrBlank()) "loginRequest" else mFrom
            ARouter.getInstance().build("/mine/LoginActivity")
                .withString(RoomConstants.ROOM_KEY_ROOM_FROM, from)
                .withFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .navigation(this)
        }
        // Every branch ends here, so this screen never stays on the back stack after it hands off.
        finish()
    }

    override fun isDarkStatusBar(): Boolean {
        return false
    }
}
