/*
 * One shared, stateless listener that opens the login page by route path, whatever view was
 * clicked.
 */
package com.draretec.voice.voice.lib.ui

import android.view.View
import com.alibaba.android.arouter.launcher.ARouter

/**
 * The login button of the login prompt: opens the login page.
 */
object LoginClickListener : View.OnClickListener {
    override fun onClick(v: View?) {
        ARouter.getInstance().build("/mine/LoginActivity").navigation()
    }
}
