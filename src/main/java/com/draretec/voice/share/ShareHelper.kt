/*
 * Registers the WeChat app ID and secret from AppConfig with Umeng's PlatformConfig when this
 * application-level provider's onCreate runs.
 */
package com.draretec.voice.share

import android.app.Application

import com.alibaba.android.arouter.facade.annotation.Route
import com.le.a.config.AppConfig
import com.draretec.voice.baselib.provider.RouterApplicationProvider
import com.umeng.socialize.PlatformConfig

/**
 * The router uses this path to expose the provider.
 */
@Route(path = "/share/app")
class ShareHelper : RouterApplicationProvider() {

    override fun onCreate(application: Application) {
        PlatformConfig.setWeixin(AppConfig.WXAPPID, AppConfig.WXSECRET)
    }

}
