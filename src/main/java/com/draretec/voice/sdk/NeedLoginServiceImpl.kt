/*
 * An empty access token in SPManager is read as signed out.
 */
package com.draretec.voice.sdk

import android.content.Context
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.draretec.voice.baselib.provider.SPManager
import com.draretec.voice.baselib.provider.route.NeedLoginService

/**
 * The provider at /voice/needlogin/init: with no session it opens sign-in and answers true (the
 * caller stops there).
 */
@Route(path = "/voice/needlogin/init")
class NeedLoginServiceImpl : NeedLoginService {

    override fun init(context: Context?) {}

    override fun needLogin(context: Context?): Boolean {
        // Any non-empty token counts as signed in; nothing here checks it with the server, so the
        // token's age or validity plays no part.
        if (SPManager.getAccessToken().isNotEmpty()) return false
        ARouter.getInstance().build("/mine/LoginActivity").navigation(context)
        return true
    }
}
