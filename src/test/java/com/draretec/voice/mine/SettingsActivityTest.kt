/*
 * Checks SettingsActivity for user 10001. Logout through its confirm dialog must clear the token
 * and the cached user, post a LoginChangeEvent with login false, and finish the screen. The update
 * check must show the no-update toast. The test class is itself an EventBus subscriber, and
 * onLoginChange records each event's flag in events.
 */
package com.draretec.voice.mine

import android.app.Application
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.draretec.voice.baselib.BaseApplication
import com.draretec.voice.baselib.RouterHelper
import com.draretec.voice.baselib.bean.LoginChangeEvent
import com.draretec.voice.baselib.bean.SyUserBean
import com.draretec.voice.baselib.provider.SPManager
import com.draretec.voice.server.ApiServer
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The settings screen of signed-in user 10001: logout and the update check (stubs/server). */
@RunWith(RobolectricTestRunner::class)
class SettingsActivityTest {

    private val server = ApiServer()
    /**
     * Filled by onLoginChange once this instance is registered. Only the logout test reads it.
     */
    private val events = ArrayList<Boolean>()
    private lateinit var activity: SettingsActivity

    /**
     * EventBus finds this method by its annotation once the instance is registered.
     */
    @Subscribe
    fun onLoginChange(event: LoginChangeEvent) {
        events.add(event.login)
    }

    @Before
    fun setUp() {
        server.start(8866)
        val app = RuntimeEnvironment.getApplication() as Application
        BaseApplication.init(app, 3, false)
        RouterHelper.init(app)
        SPManager.setAccessToken("tok-10001")
        SPManager.setCurrentUserInfo(SyUserBean().apply { userid = 10001 })
        // The token and user are stored before the screen is built, so it opens as signed in.
        activity = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
    }

    @After
    fun tearDown() {
        EventBus.getDefault().unregister(this)
        server.shutdown()
    }

    @Test
    fun logoutClearsTheSession() {
        // Registered before the click, so the event posted during logout is caught.
        EventBus.getDefault().register(this)
        activity.findViewById<View>(R.id.btn_logout).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.base_dialog_common_right).performClick()
        // Checked right after the dialog click with no looper idle, so the session is already
        // cleared when the click returns.
        assertEquals("", SPManager.getAccessToken())
        assertNull(SPManager.getCurrentUserInfo())
        // first() throws if no event was posted at all.
        assertEquals(false, events.first())
        assertTrue(activity.isFinishing)
    }

    @Test
    fun updateCheckAnswersNoUpdateForTheSameVersion() {
        activity.findViewById<View>(R.id.setting_update).performClick()
        // The safe calls yield null while no toast exists, so the loop below keeps waiting.
        fun toast() = (ShadowToast.getLatestToast()?.view as? TextView)?.text?.toString()
        val deadline = System.currentTimeMillis() + 10_000
        // The toast only appears after the server's answer reaches the main looper.
        while (toast() != "已是最新版本" && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertEquals("已是最新版本", toast())
    }
}
