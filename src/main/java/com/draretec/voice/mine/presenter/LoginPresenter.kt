/*
 * Drives the login screen by checking the phone number, verification code and password the user
 * typed, encrypting the phone number with CryptoUtils and sending each request through LoginModal.
 * Each request is an observable whose result code or ApiException code is turned into a toast. On
 * success the access token and EM credentials are stored in SPManager and loginSuccess hands off
 * to the VoiceService provider, the view and the router. Multi-step flows (third-party login that
 * still needs a phone number, and verify-code-then-set-password) pass state between calls through
 * view.saveValue/getSavedValue and setLoginMode, so a later step relies on an earlier one having
 * saved its keys. Toasts and navigation cast the view to Context or Activity, so the view is
 * expected to be an Activity.
 */
package com.draretec.voice.mine.presenter

import android.app.Activity
import android.content.Context
import android.widget.Toast

import com.alibaba.android.arouter.launcher.ARouter
import com.le.a.config.AppConfig
import com.draretec.voice.baselib.BaseApplication
import com.draretec.voice.baselib.RouterHelper
import com.draretec.voice.baselib.base.BasePresenter
import com.draretec.voice.baselib.bean.DoLoginBean
import com.draretec.voice.baselib.provider.SPManager
import com.draretec.voice.baselib.provider.route.VoiceService
import com.draretec.voice.baselib.util.CryptoUtils
import com.draretec.voice.baselib.util.LogUtils2
import com.draretec.voice.baselib.util.NetworkUtils2
import com.draretec.voice.mine.R
import com.draretec.voice.mine.contact.LoginContact
import com.draretec.voice.mine.model.LoginModal
import com.draretec.voice.network.exception.ApiException
import com.draretec.voice.voice.lib.constant.MineConstant
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.tencent.tauth.Tencent

import java.util.regex.Pattern

/**
 * Every method reads the view property inherited from BasePresenter at the time it runs, except
 * doLoginByCode, which captures it once for its callbacks.
 */
class LoginPresenter(
) : BasePresenter<LoginContact.View>(), LoginContact.Presenter {

    /**
     * Single model instance shared by all requests; each method subscribes to the observable it
     * returns and handles both the result and error paths itself.
     */
    private val mModal = LoginModal()
    companion object {
        private const val REQUEST_PROFILE = 17
    }

    /**
     * Replaced with a new instance on every invokeWXApp call; nothing else in this class reads it.
     */
    var mIwxApi: IWXAPI? = null
    var mTencent: Tencent? = null

    /**
     * Sends the encrypted number without any format check; checkMobileB4CountDownTask does that
     * validation. Success shows nothing, while a nonzero result code or any error shows the same
     * generic toast.
     */
    override fun requestVcodeFromServer(mobile: String) {
        val encodedMobile = CryptoUtils.encrypt(mobile)
        view?.showLoading(true)
        mModal.requestVCodeFromServer(encodedMobile)
            .subscribe({ res ->
                view?.hideLoading()
                LogUtils2.log(res.toString())
                if (res.code != 0) {
                    Toast.makeText(view as Context,
                            "系统开小差了～",
                            Toast.LENGTH_SHORT).show()
                }
            }, { _ ->
                view?.hideLoading()
                Toast.makeText(view as Context,
                        "系统开小差了～",
                        Toast.LENGTH_SHORT).show()
            })
    }

    /**
     * Exchanges a third-party auth code for a login. If the server still needs a phone number, the
     * token and vendor are saved and the view switches to ThirdLogin mode, so later code and
     * password logins send that saved vendor. Otherwise the credentials are stored and the login
     * completes.
     */
    override fun doThirdAuth(code: String, vendor: String) {
        view?.showLoading(true)
        mModal.doThirdAuth(vendor, code).subscribe({ res ->
            view?.hideLoading()
            LogUtils2.log(res.toString())
            //success
            if (res.code == 0) {
                // need_mobile is nullable, so null data or a null flag counts as false and falls
                // through to the direct-login branch.
                if(res.data?.need_mobile == true) {
                    view?.saveValue(MineConstant.TO_LOGIN_INTENT_LOGIN_ACCESS_TOKEN, res.data?.accesstoken)
                    view?.saveValue(MineConstant.TO_LOGIN_INTENT_LOGIN_VENDOR, vendor)
                    view?.setLoginMode(LoginContact.LoginMode.ThirdLogin)
                } else {
                    // Each value is stored only when present, so a missing field leaves whatever
                    // SPManager held before.
                    res.data?.accesstoken?.let {
                        SPManager.setAccessToken(it)
                    }
                    res.data?.em_username?.let {
                        SPManager.setEMUserName(it)
                    }
                    res.data?.em_password?.let {
                        SPManager.setEMPwd(it)
                    }
                    //do login
                    if(res.data?.need_info == true) {
                        // need_info true passes pushToUserProfile as the callback, so the profile
                        // screen opens only after the user update triggered inside loginSuccess.
                        loginSuccess{
                            pushToUserProfile()
                        }
                    } else {
                        loginSuccess()
                    }
                }
            }
        }, { err ->
            view?.hideLoading()
            // Only ApiException errors show a toast here; any other error just hides the loading
            // indicator.
            if (err is ApiException) {
                if (err.code == 3001) {
                    Toast.makeText(view as Context,
                            "accesstoken获取失败",
                            Toast.LENGTH_SHORT).show()
                } else if (err.code == 3002) {
                    Toast.makeText(view as Context,
                            "第三方信息获取失败",
                            Toast.LENGTH_SHORT).show()
                } else if (err.code == 1004) {
                    Toast.makeText(view as Context,
                            "环信注册或者查询出错",
                            Toast.LENGTH_SHORT).show()
                } else {
                    Toast.makeText(view as Context,
                            "系统开小差了～",
                            Toast.LENGTH_SHORT).show()
                }
            }
        })

    }

    override fun onAgreementClick() {
        // Opens the shared web page route with the agreement URL and title taken from string
        // resources.
        RouterHelper.build("/base/SyWebActivity")
                ?.withString("base_web_url", (view as Context).getString(R.string.url_user_agreement))
                ?.withString("base_web_title", (view as Context).getString(R.string.le_user_service_agreement))
                ?.navigation()
    }

    override fun pushToUserProfile() {
        // On the Letv channel the profile editor opens only once, because the flag is cleared
        // before navigating; on other channels it opens on every call.
        if(BaseApplication.isLetvChannel()) {
            if (SPManager.getIsFirstTimeLogin()) {
                SPManager.setIsFirstTimeLogin(false)
                RouterHelper.navigate("/mine/EditInfoActivity")
            }
        } else {
            RouterHelper.navigate("/mine/EditInfoActivity")
        }

    }

    /**
     * Checks run in order: no network returns silently, then the phone regex, then the code
     * length. The first failure stops the method before any loading indicator is shown.
     */
    override fun doLoginByCode(mobile: String, vcode: String) {
        if (!NetworkUtils2.isNetworkAvailable()) {
            return
        }
        if (!checkByRegex(mobile)) {
            Toast.makeText(view as Context,
                    "手机号有误，请重新输入", Toast.LENGTH_SHORT).show()
            return
        }

        val encodedMobile = CryptoUtils.encrypt(mobile)

        // The code must be exactly six characters, so "12345" and "1234567" are both rejected;
        // only the length is checked, not whether the characters are digits.
        if (vcode.length != 6) {
            Toast.makeText(view as Context,
                    "验证码错误，请重新输入", Toast.LENGTH_SHORT).show()
            return
        }

        view?.showLoading(true)
        // the callbacks keep working on the view captured here
        view?.let { loginView ->
            val observable = if (loginView.getLoginMode() === LoginContact.LoginMode.ChangePwd) {
                mModal.checkVCode(encodedMobile, vcode)
            } else {
                mModal.doLogin(mobile = encodedMobile, code = vcode, vendor = loginView.getSavedValue(MineConstant.TO_LOGIN_INTENT_LOGIN_VENDOR) ?: "")
            }
            observable.subscribe({ res ->
                loginView.hideLoading()
                LogUtils2.log(res.toString())
                //success
                if (loginView.getLoginMode() === LoginContact.LoginMode.ChangePwd) {
                    if (res.code == 0) {
                        // In ChangePwd mode the data is treated as a reset token. It is saved
                        // together with the plain phone number and the code so setNewPwd can send
                        // all three after the switch to ConfirmPWd.
                        val resetToken = res.data as String?
                        loginView.saveValue(MineConstant.TO_LOGIN_INTENT_LOGIN_PHONE, mobile)
                        loginView.saveValue(MineConstant.TO_LOGIN_INTENT_LOGIN_RESET_TOKEN, resetToken)
                        loginView.saveValue(MineConstant.TO_LOGIN_INTENT_LOGIN_CODE, vcode)
                        loginView.setLoginMode(LoginContact.LoginMode.ConfirmPWd)
                    }
                } else {
                    if(res.code == 0) {
                        // Unlike the other flows, the three fields are stored without per-field
                        // null checks; only a null bean skips storing and completing the login.
                        val loginRes = res.data as DoLoginBean?
                        if (loginRes != null) {
                            SPManager.setAccessToken(loginRes.accesstoken)
                            SPManager.setEMUserName(loginRes.em_username)
                            SPManager.setEMPwd(loginRes.em_password)
                            if (loginRes.need_next_step) {
                                loginSuccess {
                                    pushToUserProfile()
                                }
                            } else {
                                loginSuccess()
                            }
                        }
                    }
                }
            }, { err ->
                loginView.hideLoading()
                // Error codes map to specific messages. This table is repeated in doLoginByPwd and
                // setNewPwd, where 2029 (password login only), 2032 and 2033 are added. Unknown
                // codes get the generic message.
                if(err is ApiException) {
                    if(err.code == 2004) {
                        Toast.makeText(loginView as Context, "此手机号未发送过验证码", Toast.LENGTH_SHORT).show()
                    } else if (err.code == 2005) {
                        Toast.makeText(loginView as Context, "验证码过期", Toast.LENGTH_SHORT).show()
                    } else if (err.code == 2006) {
                        Toast.makeText(loginView as Context, "验证码输入错误", Toast.LENGTH_SHORT).show()
                    } else if (err.code == 2007) {
                        Toast.makeText(loginView as Context, "手机号被屏蔽", Toast.LENGTH_SHORT).show()
                    } else if (err.code == 2016) {
                        Toast.makeText(loginView as Context, "手机号已被注册", Toast.LENGTH_SHORT).show()
                    } else if (err.code == 2028) {
                        Toast.makeText(loginView as Context, "该手机号已绑定，请直接用手机号登录", Toast.LENGTH_SHORT).show()
                    } else {
                        Toast.makeText(loginView as Context, "系统开小差了～", Toast.LENGTH_SHORT).show()
                    }
                }

            })
        }

    }

    /**
     * Same gate order as doLoginByCode, but the secret is a password of at least six characters,
     * sent as entered while only the phone number is encrypted.
     */
    override fun doLoginByPwd(mobile: String, pwd: String) {
        if (!NetworkUtils2.isNetworkAvailable()) {
            return
        }
        if (!checkByRegex(mobile)) {
            Toast.makeText(view as Context,
                    "手机号有误，请重新输入", Toast.LENGTH_SHORT).show()
            return
        }

        val encodedMobile = CryptoUtils.encrypt(mobile)

        // A five-character password such as "abcde" is stopped here; "abcdef" passes, and the
        // server's own rules come back as codes 2032/2033.
        if (pwd.length < 6) {
            Toast.makeText(view as Context,
                    "密码不得少于6位", Toast.LENGTH_SHORT).show()
            return
        }
        view?.showLoading(true)
        mModal.doLoginByPwd(
                mobile = encodedMobile,
                pwd = pwd,
                vendor = view?.getSavedValue(MineConstant.TO_LOGIN_INTENT_LOGIN_VENDOR) ?: "")
                .subscribe({ res ->
                    view?.hideLoading()

                    LogUtils2.log(res.toString())
                    if(res.code == 0) {
                        res.data?.accesstoken?.let {
                            SPManager.setAccessToken(it)
                        }
                        res.data?.em_username?.let {
                            SPManager.setEMUserName(it)
                        }
                        res.data?.em_password?.let {
                            SPManager.setEMPwd(it)
                        }
                        if (res.data?.need_next_step == true) {
                           // need_next_step true delays pushToUserProfile until after the user
                           // update inside loginSuccess.
                           loginSuccess{
                               pushToUserProfile()
                           }
                        } else {
                            loginSuccess()
                        }
                    }
                }, { err ->
                    view?.hideLoading()
                    if(err is ApiException) {
                        if(err.code == 2004) {
                            Toast.makeText(view as Context, "此手机号未发送过验证码", Toast.LENGTH_SHORT).show()
                        } else if (err.code == 2005) {
                            Toast.makeText(view as Context, "验证码过期", Toast.LENGTH_SHORT).show()
                        } else if (err.code == 2006) {
                            Toast.makeText(view as Context, "验证码输入错误", Toast.LENGTH_SHORT).show()
                        } else if (err.code == 2007) {
                            Toast.makeText(view as Context, "手机号被屏蔽", Toast.LENGTH_SHORT).show()
                        } else if (err.code == 2016) {
                            Toast.makeText(view as Context, "手机号已被注册", Toast.LENGTH_SHORT).show()
                        } else if (err.code == 2028) {
                            Toast.makeText(view as Context, "该手机号已绑定，请直接用手机号登录", Toast.LENGTH_SHORT).show()
                        } else if (err.code == 2029) {
                            Toast.makeText(view as Context, "密码错误", Toast.LENGTH_SHORT).show()
                        } else if (err.code == 2032) {
                            Toast.makeText(view as Context, "密码不能小于6位", Toast.LENGTH_SHORT).show()
                        } else if (err.code == 2033) {
                            Toast.makeText(view as Context, "密码只支持数字、大小写字母、英文标点", Toast.LENGTH_SHORT).show()
                        } else {
                            Toast.makeText(view as Context, "系统开小差了～", Toast.LENGTH_SHORT).show()
                        }
                    }
                })
    }


    /**
     * Final step of the change-password flow. It depends on the phone number, code and reset token
     * saved by doLoginByCode in ChangePwd mode.
     */
    override fun setNewPwd(newPwd: String, confirmNewPwd: String) {
        if (!NetworkUtils2.isNetworkAvailable()) {
            return
        }
        // With no saved phone number the view is sent back to ChangePwd mode, and return leaves
        // setNewPwd from inside the run block.
        val mobile = view?.getSavedValue(MineConstant.TO_LOGIN_INTENT_LOGIN_PHONE) ?: run {
            Toast.makeText(view as Context,
                    "手机号有误，请重新输入", Toast.LENGTH_SHORT).show()
            view?.setLoginMode(LoginContact.LoginMode.ChangePwd)
            return
        }
        val encodedMobile = CryptoUtils.encrypt(mobile)

        // Both lengths are checked before equality, so "abcde"/"abcde" fails on length while
        // "abcdef"/"abcdeg" passes both length checks and then fails the match.
        if (newPwd.length < 6) {
            Toast.makeText(view as Context,
                    "密码不得少于6位", Toast.LENGTH_SHORT).show()
            return
        }

        if (confirmNewPwd.length < 6) {
            Toast.makeText(view as Context,
                    "密码不得少于6位", Toast.LENGTH_SHORT).show()
            return
        }

        if (confirmNewPwd != newPwd) {
            Toast.makeText(view as Context,
                    "两次输入密码不同", Toast.LENGTH_SHORT).show()
            return
        }
        view?.showLoading(true)
        // Any saved value that is missing is sent as an empty string rather than stopping the
        // request.
        mModal.setNewPwdLogin(newPwd = newPwd
                , mobile = encodedMobile
                , vendor = view?.getSavedValue(MineConstant.TO_LOGIN_INTENT_LOGIN_VENDOR) ?: ""
                , code = view?.getSavedValue(MineConstant.TO_LOGIN_INTENT_LOGIN_CODE) ?: ""
                , resetToken = view?.getSavedValue(MineConstant.TO_LOGIN_INTENT_LOGIN_RESET_TOKEN) ?: "")
                .subscribe({ res ->
                    view?.hideLoading()

                    LogUtils2.log(res.toString())
                    if(res.code == 0) {
                        res.data?.accesstoken?.let {
                            SPManager.setAccessToken(it)
                        }
                        res.data?.em_username?.let {
                            SPManager.setEMUserName(it)
                        }
                        res.data?.em_password?.let {
                            SPManager.setEMPwd(it)
                        }
                        if (res.data?.need_next_step == true) {
                            loginSuccess{
                                pushToUserProfile()
                            }
                        } else {
                            loginSuccess()
                        }
                    }
                }, { err ->
                    view?.hideLoading()
                    if(err is ApiException) {
                        if(err.code == 2004) {
                            Toast.makeText(view as Context, "此手机号未发送过验证码", Toast.LENGTH_SHORT).show()
                        } else if (err.code == 2005) {
                            Toast.makeText(view as Context, "验证码过期", Toast.LENGTH_SHORT).show()
                        } else if (err.code == 2006) {
                            Toast.makeText(view as Context, "验证码输入错误", Toast.LENGTH_SHORT).show()
                        } else if (err.code == 2007) {
                            Toast.makeText(view as Context, "手机号被屏蔽", Toast.LENGTH_SHORT).show()
                        } else if (err.code == 2016) {
                            Toast.makeText(view as Context, "手机号已被注册", Toast.LENGTH_SHORT).show()
                        } else if (err.code == 2028) {
                            Toast.makeText(view as Context, "该手机号已绑定，请直接用手机号登录", Toast.LENGTH_SHORT).show()
                        } else if (err.code == 2032) {
                            Toast.makeText(view as Context, "密码不能小于6位", Toast.LENGTH_SHORT).show()
                        } else if (err.code == 2033) {
                            Toast.makeText(view as Context, "密码只支持数字、大小写字母、英文标点", Toast.LENGTH_SHORT).show()
                        } else {
                            Toast.makeText(view as Context, "系统开小差了～", Toast.LENGTH_SHORT).show()
                        }
                    }
                })
    }

    /**
     * Validates the number before the view starts its countdown. This method does not request a
     * code itself, and the view receives the raw, unencrypted number.
     */
    override fun checkMobileB4CountDownTask(mobile: String) {
        if (!NetworkUtils2.isNetworkAvailable()) {
            return
        }
        // The length check gives its own message even though the regex also requires eleven
        // characters, so a ten-digit entry shows this toast rather than the regex one.
        if (mobile.length != 11) {
            Toast.makeText(view as Context,
                    "请正确输入手机号", Toast.LENGTH_SHORT).show()
            return
        }

        if (!checkByRegex(mobile)) {
            Toast.makeText(view as Context,
                    "手机号有误，请重新输入", Toast.LENGTH_SHORT).show()
            return
        }

        view?.startCountDown(mobile)


    }

    override fun invokeWXApp() {
        if (!NetworkUtils2.isNetworkAvailable()) {
            return
        }
        LogUtils2.log("thirdLogin", "call wx login from flutter")
        mIwxApi = WXAPIFactory.createWXAPI(view as Context, AppConfig.WXAPPID, false)
        // Counts the app as available only when it reports itself installed and its supported API
        // level is at least the SDK's constant.
        var hasMang = (mIwxApi?.isWXAppInstalled ?: false) && (mIwxApi?.wxAppSupportAPI ?: 0) >= com.tencent.mm.opensdk.constants.Build.SDK_INT
        if (!hasMang) { // 判断是否获取到了我们想要的appInfo
            val pkgMan = (view as Activity).packageManager
            val packageInfos = pkgMan.getInstalledPackages(0)
            // Fallback: a case-insensitive match on the package name among installed packages also
            // counts as available, even when the API-level check above failed.
            hasMang = packageInfos?.find { it.packageName.equals("com.tencent.mm",true)} != null

        }
        if(!hasMang) {
            Toast.makeText(view as Context, "您没有安装该软件或者版本太低，请安装后登录",
                    Toast.LENGTH_SHORT).show()
        } else {
            // The app id is registered before the auth request is sent. This method returns after
            // sendReq and does not receive the response.
            mIwxApi?.registerApp(AppConfig.WXAPPID)
            val req = SendAuth.Req()
            req.scope = "snsapi_userinfo"
            req.state = "com.draretec.android.weixin"
            LogUtils2.log(req.scope)
            mIwxApi?.sendReq(req)
            LogUtils2.log("thirdLogin", " wx login from flutter sent")
        }
    }

    private fun checkByRegex(mobile: String): Boolean {
        // Requires a 1, then one digit from 3 to 9, then nine more digits, eleven in all. For
        // example 13812345678 matches, while 12812345678 fails on its second digit. The pattern is
        // compiled on every call.
        return Pattern.compile("^1(3|4|5|6|7|8|9)\\d{9}$")
                .matcher(mobile)
                .matches()
    }

    override fun loginSuccess(afterRequestUpdateUser: () -> Unit) {
        // The route is cast with as?, so if it does not resolve to a VoiceService, updateUser is
        // skipped and the passed callback, such as pushToUserProfile, never runs.
        val provider =
                ARouter.getInstance().build("/voice/chatRoom").navigation() as? VoiceService
        provider?.updateUser(afterRequestUpdateUser)
        //通知上层更新user
        view?.onUserUpdated()
        //关闭登陆页面
        (view as Activity).finish()

        //非乐视渠道，进入主页面
        if (!BaseApplication.isLetvChannel()) {
            // Runs after the login activity was told to finish, using it only as the navigation
            // context; Letv-channel builds skip opening the main screen.
            ARouter.getInstance().build("/app/MainActivity").navigation(view as? Activity)
        }
    }



}
