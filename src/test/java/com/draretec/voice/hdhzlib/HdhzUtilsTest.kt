/*
 * Checks the hezi SDK setup done by SyClient.initSDK, and the sign-in page that HdhzUtils.goSign
 * opens. Both tests turn the test API off in SPManager before initSDK, so the release app key and
 * the app's API host are used. goSign should start the SDK's H5 screen with a URL on the local
 * ApiServer that carries user id 10001. The test polls for that intent, then fetches the page to
 * see the day's check-in. The second test starts no server and only inspects the SDK's static
 * settings.
 */
package com.draretec.voice.hdhzlib

import com.draretec.voice.baselib.provider.SPManager
import com.draretec.voice.client.SyApplication
import com.draretec.voice.sdk.SyClient
import com.le.a.config.AppConfig
import com.pelnovik.hezisdk.SdkApi
import com.pelnovik.hezisdk.core.SdkCore
import com.pelnovik.hezisdk.http.HttpClient
import com.pelnovik.hezisdk.utils.ApiUrls
import com.pelnovik.hezisdk.utils.Logger
import com.pelnovik.hezisdk.utils.Prefs
import android.app.Activity
import android.content.Intent
import android.os.Looper
import com.draretec.voice.baselib.bean.SyUserBean
import com.draretec.voice.server.ApiServer
import com.pelnovik.hezisdk.web.H5
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The hezi SDK as the start sets it up: SyApplication runs SyClient.initSDK, which runs initHdhz.
 * The start is run again here with the test API off, as settings of earlier tests may linger.
 */
@RunWith(RobolectricTestRunner::class)
class HdhzUtilsTest {

    private val server = ApiServer()

    @After
    fun tearDown() {
        SPManager.clearUserFile()
        server.shutdown()
    }

    @Test
    fun goSignOpensTheServersSignInPage() {
        server.start(8866)
        val app = RuntimeEnvironment.getApplication()
        // Set before initSDK runs, so the setup sees the test API as off.
        SPManager.setUseTestApi(false)
        SyClient.initSDK(app, SyApplication.CHANNEL, false)
        // Set after setup. goSign puts this user id into the URL as username.
        SPManager.setCurrentUserInfo(SyUserBean().apply { userid = 10001 })
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        HdhzUtils.goSign(activity, fromRoomOperation = true)
        val end = System.currentTimeMillis() + 10_000
        var intent: Intent? = null
        // The intent may be started only after a request finishes, so the loop idles the looper
        // until an intent is recorded or ten seconds pass.
        while (intent == null && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
            intent = shadowOf(activity).nextStartedActivity
        }
        assertEquals(H5::class.java.name, intent!!.component?.className)
        assertEquals("http://127.0.0.1:8866/hezi/sign.html?username=10001", intent.getStringExtra("url"))
        // The check-in event signed the user in for the day: the page says so.
        assertTrue(java.net.URL(intent.getStringExtra("url")).readText().contains("已签到 1 天"))
    }

    @Test
    fun theStartInitsAndStartsTheSdkWithoutAutoLaunch() {
        val app = RuntimeEnvironment.getApplication()
        SPManager.setUseTestApi(false)
        SyClient.initSDK(app, SyApplication.CHANNEL, false)
        // The app key is the release key (the test API is off) and the SDK talks to the app's API host.
        assertEquals(HdhzUtils.HDHZ_APPKEY, SdkApi.getInstance().appKey)
        // The SDK's base URL must be the app's API host, resolved the same way, and that host is
        // the local server.
        assertEquals(HttpClient.resolveUrl(AppConfig.api), ApiUrls.baseUrl)
        assertTrue(ApiUrls.baseUrl.startsWith("http://127.0.0.1:8866"))
        assertFalse(Logger.debugEnabled)
        assertFalse(SdkApi.x5Enabled)
        // Started: the core is set up; auto launch off: the launch is not handled (no first-launch share match).
        assertTrue(SdkCore.getInstance().getScreenWidth(null) > 0)
        assertFalse(SdkApi.autoLaunch)
        // isFirstLaunch still reads as its default true, so launch handling did not run.
        assertTrue(Prefs.getBoolean(app, "isFirstLaunch", true))
    }
}
