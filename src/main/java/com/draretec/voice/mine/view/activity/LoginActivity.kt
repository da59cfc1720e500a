/*
 * The activity keeps one LoginMode and redraws its fields from it in setLoginMode; the login
 * button's action, the title and the button text all follow that mode. LoginPresenter does the
 * requests and calls back through the View methods here: saveValue and getSavedValue hold values
 * across steps, startCountDown runs the SMS timer and sends the code request, and showLoading and
 * hideLoading lock the button. initView must attach the presenter before any click reaches it.
 */
package com.draretec.voice.mine.view.activity

import android.os.CountDownTimer
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import com.alibaba.android.arouter.facade.annotation.Route
import com.draretec.voice.baselib.base.BaseMVPActivity
import com.draretec.voice.baselib.bean.LoginChangeEvent
import com.draretec.voice.mine.R
import com.draretec.voice.mine.contact.LoginContact
import com.draretec.voice.mine.contact.LoginContact.LoginMode
import com.draretec.voice.mine.presenter.LoginPresenter
import com.draretec.voice.voice.lib.constant.MineConstant
import com.tencent.tauth.IUiListener
import com.tencent.tauth.Tencent
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

/**
 * Sign-in with an SMS code or a password, the forgotten-password steps (ChangePwd, then ConfirmPWd),
 * binding a mobile number after a third-party sign-in (extras "token" and "vendor"), and WeChat/QQ.
 * Opened in ChangePwd mode with the extra "state" = MineConstant.LOGIN_STATE_CHANGEPWD.
 */
@Route(path = "/mine/LoginActivity")
class LoginActivity : BaseMVPActivity<LoginPresenter>(), LoginContact.View {

    companion object {
        /**
         * Used only when the presenter has no Tencent instance yet.
         */
        private const val QQ_APP_ID = "100000000"
        private const val VENDOR_QQ = "qq"
        /**
         * The SMS button stays disabled this long, ticking once a second.
         */
        private const val COUNT_DOWN_MILLIS = 60_000L
    }

    private val titleText: TextView by lazy { findViewById<TextView>(R.id.login_tv_title) }
    private val mobileEdit: EditText by lazy { findViewById<EditText>(R.id.login_et_mobile) }
    private val codeLayout: View by lazy { findViewById<View>(R.id.login_ly_code) }
    private val codeEdit: EditText by lazy { findViewById<EditText>(R.id.login_et_code) }
    private val getCodeButton: Button by lazy { findViewById<Button>(R.id.login_btn_get_code) }
    private val pwdEdit: EditText by lazy { findViewById<EditText>(R.id.login_et_pwd) }
    private val confirmPwdEdit: EditText by lazy { findViewById<EditText>(R.id.login_et_confirm_pwd) }
    private val loginButton: Button by lazy { findViewById<Button>(R.id.login_btn_login) }
    private val switchText: TextView by lazy { findViewById<TextView>(R.id.login_tv_switch) }
    private val forgetPwdText: TextView by lazy { findViewById<TextView>(R.id.login_tv_forget_pwd) }
    private val thirdLayout: View by lazy { findViewById<View>(R.id.login_ly_third) }
    private val loadingView: ProgressBar by lazy { findViewById<ProgressBar>(R.id.login_pb_loading) }

    /**
     * The store behind saveValue and getSavedValue, filled from the intent in initView and by the
     * presenter; it lives only as long as the activity.
     */
    private val savedValues = HashMap<String, String?>()
    private var loginMode = LoginMode.CodeLogin
    /**
     * The running SMS timer, cancelled before a new one starts and in onDestroy.
     */
    private var countDown: CountDownTimer? = null

    /** QQ's answer: a token to trade for a session, or a cancelled sign-in. */
    private val qqListener = object : IUiListener {
        override fun onComplete(response: Any?) {
            // optString returns an empty string for a missing key, so a reply without
            // access_token, or one that is not a JSONObject, is dropped without a message.
            val token = (response as? JSONObject)?.optString("access_token").orEmpty()
            if (token.isNotEmpty()) getMPresenter()?.doThirdAuth(token, VENDOR_QQ)
        }

        override fun onCancel() {
            Toast.makeText(this@LoginActivity, R.string.login_third_cancelled, Toast.LENGTH_SHORT).show()
        }
    }

    override fun provideLayout(): Int = R.layout.activity_login

    override fun initView() {
        super.initView()
        // The base class must have created the presenter by now; the !! throws otherwise.
        val presenter = getMPresenter()!!
        presenter.attachView(this)

        // A third-party sign-in that still needs a mobile number hands over its token and vendor.
        intent.getStringExtra(MineConstant.TO_LOGIN_INTENT_LOGIN_ACCESS_TOKEN)?.let { saveValue(MineConstant.TO_LOGIN_INTENT_LOGIN_ACCESS_TOKEN, it) }
        // Stored before setLoginMode below, which reads the vendor back.
        intent.getStringExtra(MineConstant.TO_LOGIN_INTENT_LOGIN_VENDOR)?.let { saveValue(MineConstant.TO_LOGIN_INTENT_LOGIN_VENDOR, it) }
        // The first match wins: a change-password state beats a vendor, so state CHANGEPWD with
        // vendor "qq" still opens ChangePwd; a non-empty vendor alone gives ThirdLogin, and
        // anything else CodeLogin.
        setLoginMode(when {
            intent.getIntExtra(MineConstant.TO_LOGIN_INTENT_LOGIN_STATE, MineConstant.LOGIN_STATE_NORMAL) ==
                    MineConstant.LOGIN_STATE_CHANGEPWD -> LoginMode.ChangePwd
            !getSavedValue(MineConstant.TO_LOGIN_INTENT_LOGIN_VENDOR).isNullOrEmpty() -> LoginMode.ThirdLogin
            else -> LoginMode.CodeLogin
        })

        // The presenter gets the trimmed mobile; the timer starts in startCountDown, not here.
        getCodeButton.setOnClickListener { presenter.checkMobileB4CountDownTask(mobileText()) }
        loginButton.setOnClickListener {
            when (loginMode) {
                // Passwords are sent untrimmed, unlike the mobile and the code.
                LoginMode.PwdLogin -> presenter.doLoginByPwd(mobileText(), pwdEdit.text.toString())
                LoginMode.ConfirmPWd -> presenter.setNewPwd(pwdEdit.text.toString(), confirmPwdEdit.text.toString())
                // code sign-in, the reset code check and mobile binding all send mobile + code
                else -> presenter.doLoginByCode(mobileText(), codeEdit.text.toString().trim())
            }
        }
        switchText.setOnClickListener {
            // Toggles between the two sign-in modes; from any other mode it would go to PwdLogin,
            // though the text is hidden there.
            setLoginMode(if (loginMode == LoginMode.PwdLogin) LoginMode.CodeLogin else LoginMode.PwdLogin)
        }
        forgetPwdText.setOnClickListener { setLoginMode(LoginMode.ChangePwd) }
        findViewById<View>(R.id.login_tv_wechat).setOnClickListener { presenter.invokeWXApp() }
        findViewById<View>(R.id.login_tv_qq).setOnClickListener {
            // Created once and kept on the presenter, so later taps reuse it.
            val tencent = presenter.mTencent ?: Tencent.createInstance(QQ_APP_ID, applicationContext)
            presenter.mTencent = tencent
            // "all" is the scope asked of QQ; the answer arrives in qqListener.
            tencent.login(this, "all", qqListener)
        }
        findViewById<View>(R.id.login_tv_agreement).setOnClickListener { presenter.onAgreementClick() }
    }

    private fun mobileText() = mobileEdit.text.toString().trim()

    /**
     * showContent is not used; the disabled button ignores taps until hideLoading.
     */
    override fun showLoading(showContent: Boolean) {
        loadingView.visibility = View.VISIBLE
        loginButton.isEnabled = false
    }

    override fun hideLoading() {
        loadingView.visibility = View.GONE
        loginButton.isEnabled = true
    }

    override fun saveValue(key: String, value: String?) {
        savedValues[key] = value
    }

    override fun getSavedValue(key: String): String? = savedValues[key]

    override fun getLoginMode(): LoginMode = loginMode

    override fun setLoginMode(mode: LoginMode) {
        loginMode = mode
        // True for CodeLogin, ChangePwd and ThirdLogin, which show the code row instead of the
        // password field.
        val withCode = mode != LoginMode.PwdLogin && mode != LoginMode.ConfirmPWd
        mobileEdit.visibility = if (mode == LoginMode.ConfirmPWd) View.GONE else View.VISIBLE
        codeLayout.visibility = if (withCode) View.VISIBLE else View.GONE
        pwdEdit.visibility = if (withCode) View.GONE else View.VISIBLE
        pwdEdit.setHint(if (mode == LoginMode.ConfirmPWd) R.string.login_hint_new_pwd else R.string.login_hint_pwd)
        // Every mode change clears the password field.
        pwdEdit.setText("")
        confirmPwdEdit.visibility = if (mode == LoginMode.ConfirmPWd) View.VISIBLE else View.GONE
        // Only the two sign-in modes show the switch and the third-party row; forget-password
        // shows only in PwdLogin.
        val signIn = mode == LoginMode.CodeLogin || mode == LoginMode.PwdLogin
        switchText.visibility = if (signIn) View.VISIBLE else View.GONE
        switchText.setText(if (mode == LoginMode.PwdLogin) R.string.login_use_code else R.string.login_use_pwd)
        forgetPwdText.visibility = if (mode == LoginMode.PwdLogin) View.VISIBLE else View.GONE
        thirdLayout.visibility = if (signIn) View.VISIBLE else View.GONE
        // No else branch: a new LoginMode value fails to compile here until it gets a title.
        titleText.setText(when (mode) {
            LoginMode.CodeLogin -> R.string.login_title_code
            LoginMode.PwdLogin -> R.string.login_title_pwd
            LoginMode.ChangePwd -> R.string.login_title_change_pwd
            LoginMode.ConfirmPWd -> R.string.login_title_confirm_pwd
            LoginMode.ThirdLogin -> R.string.login_title_bind_mobile
        })
        loginButton.setText(when (mode) {
            LoginMode.ChangePwd -> R.string.login_next
            LoginMode.ConfirmPWd -> R.string.login_confirm
            LoginMode.ThirdLogin -> R.string.login_bind
            else -> R.string.login_login
        })
    }

    override fun startCountDown(mobile: String) {
        // Disabled before the timer starts, so the button cannot be tapped again during setup.
        getCodeButton.isEnabled = false
        // Cancelled first so two timers never write to the button.
        countDown?.cancel()
        countDown = object : CountDownTimer(COUNT_DOWN_MILLIS, 1000L) {
            override fun onTick(millisUntilFinished: Long) {
                // Rounds up: 59400 ms left shows 60 and 400 ms shows 1, so 0 never appears while
                // counting.
                getCodeButton.text = getString(R.string.login_count_down, ((millisUntilFinished + 999) / 1000).toInt())
            }

            override fun onFinish() {
                getCodeButton.isEnabled = true
                getCodeButton.setText(R.string.login_get_code)
            }
        }.start()
        // The code is requested after the timer starts, so the button is already locked when the
        // request goes out.
        getMPresenter()?.requestVcodeFromServer(mobile)
    }

    override fun onUserUpdated() {
        // Tells EventBus subscribers that the signed-in user changed, with true.
        EventBus.getDefault().post(LoginChangeEvent(true))
    }

    override fun onDestroy() {
        // Stops ticks from touching the button after the activity is gone.
        countDown?.cancel()
        super.onDestroy()
    }
}
