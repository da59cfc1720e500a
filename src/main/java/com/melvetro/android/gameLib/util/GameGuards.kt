/*
 * Gates the honey game on a stored access token and sends a signed-out user to the sign-in route.
 */
package com.melvetro.android.gameLib.util

import android.content.Context
import com.alibaba.android.arouter.launcher.ARouter
import com.draretec.voice.baselib.provider.SPManager

/** The honey game's guards before a round or the records. */
object GameGuards {

    /** True (and the sign-in screen opens) when no one is signed in; the game then does nothing. */
    fun checkLogin(context: Context): Boolean {
        // Any non-empty token counts as signed in; the token's validity is not checked here.
        if (SPManager.getAccessToken().isNotEmpty()) return false
        ARouter.getInstance().build("/mine/LoginActivity").navigation(context)
        return true
    }
}
