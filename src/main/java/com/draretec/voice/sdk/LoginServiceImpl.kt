/*
 * login opens /mine/LoginActivity through ARouter with the caller's context, while logout and
 * goDrareTecTab hand off to SyClient and never touch their context. init, which ARouter calls when
 * it first creates the provider, does nothing. setCallback keeps only the latest callback,
 * replacing any earlier one.
 */
package com.draretec.voice.sdk

import android.content.Context
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.draretec.voice.baselib.provider.route.LoginService
import com.draretec.voice.baselib.provider.route.LoginServiceCallback

/**
 * The provider at /login/service: sign-in, sign-out and the way to the main screen, for code
 * that must not depend on the sign-in module.
 */
@Route(path = "/login/service")
class LoginServiceImpl : LoginService {

    private var callback: LoginServiceCallback? = null

    override fun init(context: Context?) {}

    override fun setCallback(callback: LoginServiceCallback) {
        this.callback = callback
    }

    override fun login(context: Context) {
        ARouter.getInstance().build("/mine/LoginActivity").navigation(context)
    }

    override fun logout(context: Context) {
        SyClient.logout()
    }

    override fun goDrareTecTab(context: Context) {
        SyClient.gotoMain()
    }
}
