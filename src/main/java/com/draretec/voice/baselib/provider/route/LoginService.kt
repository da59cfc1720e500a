package com.draretec.voice.baselib.provider.route

import android.content.Context
import com.alibaba.android.arouter.facade.template.IProvider

/**
 * ARouter provider for login, logout and goDrareTecTab, with a result callback.
 */
interface LoginService : IProvider {
    fun setCallback(callback: LoginServiceCallback)

    fun login(context: Context)

    fun logout(context: Context)

    fun goDrareTecTab(context: Context)

}
