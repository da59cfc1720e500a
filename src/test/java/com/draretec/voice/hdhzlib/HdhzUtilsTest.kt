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
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The hezi SDK as the start sets it up: SyApplication runs SyClient.initSDK, which runs initHdhz.
 * The start is run again here with the test API off, as settings of earlier tests may linger.
 */
@RunWith(RobolectricTestRunner::class)
class HdhzUtilsTest {

    @Test
    fun theStartInitsAndStartsTheSdkWithoutAutoLaunch() {
        val app = RuntimeEnvironment.getApplication()
        SPManager.setUseTestApi(false)
        SyClient.initSDK(app, SyApplication.CHANNEL, false)
        // The app key is the release key (the test API is off) and the SDK talks to the app's API host.
        assertEquals(HdhzUtils.HDHZ_APPKEY, SdkApi.getInstance().appKey)
        assertEquals(HttpClient.resolveUrl(AppConfig.api), ApiUrls.baseUrl)
        assertTrue(ApiUrls.baseUrl.startsWith("http://127.0.0.1:8866"))
        assertFalse(Logger.debugEnabled)
        assertFalse(SdkApi.x5Enabled)
        // Started: the core is set up; auto launch off: the launch is not handled (no first-launch share match).
        assertTrue(SdkCore.getInstance().getScreenWidth(null) > 0)
        assertFalse(SdkApi.autoLaunch)
        assertTrue(Prefs.getBoolean(app, "isFirstLaunch", true))
    }
}
