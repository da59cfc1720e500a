/*
 * Defines the sign-in screen's MVP contract. The View keeps values across steps through saveValue
 * and getSavedValue, and it switches what it shows through setLoginMode. The Presenter handles
 * each user action and calls back into the View.
 */
package com.draretec.voice.mine.contact

import com.draretec.voice.baselib.base.BaseView

/**
 * The sign-in screen (LoginActivity) and LoginPresenter.
 */
class LoginContact {

    /**
     * What the screen shows: code or password sign-in, the two steps of a forgotten password,
     * or binding a mobile number after a third-party sign-in.
     */
    enum class LoginMode {
        CodeLogin,
        PwdLogin,
        ChangePwd,
        ConfirmPWd,
        ThirdLogin
    }

    interface View : BaseView {
        fun showLoading(showContent: Boolean)
        fun hideLoading()

        /** Values kept for later steps (MineConstant.TO_LOGIN_INTENT_* keys). */
        fun saveValue(key: String, value: String?)
        fun getSavedValue(key: String): String?

        fun setLoginMode(mode: LoginMode)
        fun getLoginMode(): LoginMode

        /** Starts the 60 s countdown of the get-code button and asks the server for a code. */
        fun startCountDown(mobile: String)

        /** The session changed: the user was refreshed. */
        fun onUserUpdated()
    }

    interface Presenter {
        fun requestVcodeFromServer(mobile: String)
        fun doThirdAuth(code: String, vendor: String)
        fun onAgreementClick()
        fun pushToUserProfile()
        fun doLoginByCode(mobile: String, vcode: String)
        fun doLoginByPwd(mobile: String, pwd: String)
        fun setNewPwd(newPwd: String, confirmNewPwd: String)
        fun checkMobileB4CountDownTask(mobile: String)
        fun invokeWXApp()
        /**
         * afterRequestUpdateUser defaults to an empty lambda, so callers with no follow-up can
         * leave it out.
         */
        fun loginSuccess(afterRequestUpdateUser: () -> Unit = {})
    }
}
