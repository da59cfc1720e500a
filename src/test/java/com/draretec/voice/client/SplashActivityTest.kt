/*
 * Runs Robolectric tests of SplashActivity's start against the local ApiServer. With no stored
 * consent a privacy dialog shows first. With consent stored, a token the server rejects is cleared
 * from storage. Both paths must end with the splash starting LoginActivity, found by polling the
 * splash's started intents while running the main looper.
 */
package com.draretec.voice.client

import android.Manifest
import android.app.Application
import android.content.Intent
import android.os.Looper
import android.view.View
import com.draretec.voice.baselib.provider.SPManager
import com.draretec.voice.client.ui.SplashActivity
import com.draretec.voice.mine.view.activity.LoginActivity
import com.draretec.voice.server.ApiServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * The launch from SplashActivity: privacy consent, launch info, the session check and the way on.
 */
@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {

    private val server = ApiServer()
    private val app = RuntimeEnvironment.getApplication() as Application

    @Before
    fun setUp() {
        server.start(8866)
        // An empty token means no session, so each test starts signed out unless it stores a token
        // itself.
        SPManager.setAccessToken("")
        // The two permissions are granted before any splash is built, so a permission check in the
        // splash sees them as held.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    @After
    fun tearDown() {
        server.shutdown()
    }

    /**
     * Polls for up to 10 s, running main-looper work and sleeping 50 ms between checks, and
     * returns the first intent the splash started; it throws instead of returning null.
     */
    private fun nextScreen(splash: SplashActivity): Intent {
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            shadowOf(splash).nextStartedActivity?.let { return it }
            Thread.sleep(50)
        }
        throw AssertionError("the splash started no screen")
    }

    @Test
    fun afterConsentAndLaunchInfoTheSplashGoesOnToSignIn() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        // The right button accepts the privacy dialog, as the stored consent asserted next shows.
        dialog.findViewById<View>(com.draretec.voice.baselib.R.id.privacy_protocol_rightbutton).performClick()
        assertTrue(SPManager.getIsAgreePrivacy())
        assertEquals(LoginActivity::class.java.name, nextScreen(splash).component!!.className)
        // The splash finishes itself after starting sign-in, so it is not left on the back stack.
        assertTrue(splash.isFinishing)
    }

    @Test
    fun aSessionTheServerNoLongerAcceptsLeadsToSignIn() {
        // Consent is stored so no dialog interrupts, and tok-expired is a token the server
        // refuses.
        SPManager.setIsAgreePrivacy(true)
        SPManager.setAccessToken("tok-expired")
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        assertEquals(LoginActivity::class.java.name, nextScreen(splash).component!!.className)
        // Rejection resets the stored token to empty, the same value setUp uses for no session.
        assertEquals("", SPManager.getAccessToken())
    }
}
