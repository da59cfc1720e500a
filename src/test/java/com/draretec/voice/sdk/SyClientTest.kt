/*
 * Covers SyClient sign-in and sign-out against ApiServer on port 8866. Each test checks what
 * SPManager stores and the LoginChangeEvents the test collects as an EventBus subscriber. setUp
 * starts the server, grants permissions and registers the test; tearDown undoes both, so each test
 * sees only its own events.
 */
package com.draretec.voice.sdk

import android.Manifest
import android.app.Application
import android.os.Looper
import com.draretec.voice.baselib.bean.LoginChangeEvent
import com.draretec.voice.baselib.bean.SyUserBean
import com.draretec.voice.baselib.provider.SPManager
import com.draretec.voice.server.ApiServer
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The host app's sign-in and sign-out through SyClient.
 */
@RunWith(RobolectricTestRunner::class)
class SyClientTest {

    private val server = ApiServer()
    private val events = ArrayList<LoginChangeEvent>()

    @Subscribe
    fun onLoginChange(event: LoginChangeEvent) {
        events.add(event)
    }

    @Before
    fun setUp() {
        server.start(8866)
        // Granted before any sign-in, so permission checks on that path find them granted.
        shadowOf(RuntimeEnvironment.getApplication() as Application)
                .grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // Unregistered in tearDown; otherwise earlier test instances would keep receiving events.
        EventBus.getDefault().register(this)
    }

    @After
    fun tearDown() {
        EventBus.getDefault().unregister(this)
        server.shutdown()
    }

    /**
     * Unlike the helpers in the other tests, this one idles before sleeping. It returns quietly
     * after 10 s.
     */
    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    @Test
    fun aBoundHostUserIsSignedIn() {
        // The server maps this host id to user 10001, as the assertions below show.
        SyClient.login("letv-10001", "dev-1", "Alice", "")
        waitFor { SPManager.getCurrentUserInfo()?.userid == 10001 }
        // The stored access token must be one that the server issued for 10001.
        assertEquals(10001, server.state().token(SPManager.getAccessToken()).userid)
        assertEquals("empwd10001", SPManager.getEMPwd())
        assertEquals("dev-1", SPManager.getThirdDeviceInfo())
        // Exactly one event is expected, and it is a sign-in.
        assertEquals(listOf(true), events.map { it.login })
    }

    @Test
    fun aHostUserWithoutAccountGetsOnlyALocalProfile() {
        SyClient.login("letv-unknown", "dev-2", "Guest", "http://127.0.0.1:8866/static/a.png")
        waitFor { SPManager.getCurrentUserInfo() != null }
        assertEquals("Guest", SPManager.getCurrentUserInfo()!!.username)
        // There is no account, so no access token is stored and the value is the empty string.
        assertEquals("", SPManager.getAccessToken())
    }

    @Test
    fun logoutClearsTheSession() {
        // Seeds a signed-in session directly, without going through the server.
        SPManager.setThirdUserInfo("host-user")
        SPManager.setAccessToken("tok-10001")
        SPManager.setCurrentUserInfo(SyUserBean().apply { userid = 10001 })
        // There is no waiting after this call. The assertions rely on logout clearing the session
        // and posting its event before it returns.
        SyClient.logout()
        assertEquals("", SPManager.getAccessToken())
        assertNull(SPManager.getCurrentUserInfo())
        assertEquals("", SPManager.getThirdUserInfo())
        assertEquals(listOf(false), events.map { it.login })
    }
}
