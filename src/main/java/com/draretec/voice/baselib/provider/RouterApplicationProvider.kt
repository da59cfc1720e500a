/*
 * Makes ARouter's init(context) do nothing and asks each subclass for onCreate(application)
 * instead, so the module's setup receives the Application.
 */
package com.draretec.voice.baselib.provider

import android.app.Application
import android.content.Context
import com.alibaba.android.arouter.facade.template.IProvider

/**
 * A module's ARouter provider that sets the module up when the app starts: the modules in
 * ARouterConstants.MODULE_NEED_APP_INIT_LIST get onCreate from SyClient.initSDK.
 */
abstract class RouterApplicationProvider : IProvider {

    override fun init(context: Context?) {}

    abstract fun onCreate(application: Application)
}
