/*
 * Opens the share sheet from an AboutActivity with user 10001 signed in, then each test taps one
 * target. tap clicks a view in the latest dialog, checks that the dialog has closed, and returns
 * the text of the latest toast. Each test therefore comes down to the message the sheet ends with.
 */
package com.draretec.voice.share

import android.app.Application
import android.content.pm.PackageInfo
import android.os.Looper
import android.widget.TextView
import com.draretec.voice.baselib.BaseApplication
import com.draretec.voice.baselib.RouterHelper
import com.draretec.voice.baselib.bean.SyUserBean
import com.draretec.voice.baselib.provider.SPManager
import com.draretec.voice.mine.view.activity.AboutActivity
import com.draretec.voice.server.ApiServer
import com.draretec.voice.share.util.ShareUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The share sheet of a page, with user 10001 signed in: WeChat is the only target it shows. */
@RunWith(RobolectricTestRunner::class)
class ShareUtilsTest {

    private val server = ApiServer()
    private val app get() = RuntimeEnvironment.getApplication() as Application

    @Before
    fun setUp() {
        server.start(8866)
        BaseApplication.init(app, 3, false)
        RouterHelper.init(app)
        SPManager.setAccessToken("tok-10001")
        SPManager.setCurrentUserInfo(SyUserBean().apply { userid = 10001 })
        val activity = Robolectric.buildActivity(AboutActivity::class.java).setup().get()
        ShareUtils.share(activity, "http://127.0.0.1:8866/h5/spcevent.html", "领蜜豆", "每日领蜜豆", "")
        // Lets anything the share call posted to the main looper run before a test taps the sheet.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @After
    fun tearDown() {
        SPManager.setAccessToken("")
        // Removes the user profile that setUp stored.
        SPManager.clearUserFile()
        server.shutdown()
    }

    private fun tap(id: Int): String? {
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<TextView>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Tapping any target closes the sheet.
        assertFalse(dialog.isShowing)
        // Null when no toast was shown or when its view is not a TextView.
        return (ShadowToast.getLatestToast()?.view as? TextView)?.text?.toString()
    }

    @Test
    fun withoutWeChatTheSheetSaysItIsNotInstalled() {
        // This test adds no package, so the installed check fails.
        assertEquals("抱歉，您未安装微信客户端", tap(R.id.share_wechat))
    }

    @Test
    fun aMomentsShareThroughUmengEndsCancelled() {
        // Registers the package with the shadow package manager, so the share gets past the
        // installed check.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.tencent.mm" })
        assertEquals("朋友圈分享取消", tap(R.id.share_wxcircle))
    }
}
