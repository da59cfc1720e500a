/*
 * Robolectric tests for the real-name ID scan of signed-in user 10001, run against an ApiServer on
 * port 8866. setUp signs the user in, builds SyIDScanActivity and waits until its scan button
 * shows. pick then acts out each screen the scan asks a result from. It waits for the scan's
 * request, builds that screen, answers the screen's own chooser with a photo file, and hands the
 * screen's result back to the scan. Each test then checks the outcome: auth_model on the server
 * and locally, the verified main screen, a toast, or a retry dialog.
 */
package com.draretec.voice.identify

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.draretec.voice.baselib.BaseApplication
import com.draretec.voice.baselib.RouterHelper
import com.draretec.voice.baselib.bean.SyUserBean
import com.draretec.voice.baselib.provider.SPManager
import com.draretec.voice.face.lib.ui.FaceDetectExpActivity
import com.draretec.voice.identify.lib.R
import com.draretec.voice.identify.lib.ui.view.CameraActivity
import com.draretec.voice.identify.lib.ui.view.IdentifyMainActivity
import com.draretec.voice.identify.lib.ui.view.SyIDScanActivity
import com.draretec.voice.identify.lib.util.ImageFileUtil
import com.draretec.voice.server.ApiServer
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
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

/**
 * The real-name ID scan of signed-in user 10001, opened as the settings screen opens it: the card photo and
 * the live face are picked (stubs/ocr holds the photos the OCR and face stand-ins know).
 */
@RunWith(RobolectricTestRunner::class)
class SyIDScanActivityTest {

    private val server = ApiServer()
    private lateinit var app: Application
    private lateinit var scan: SyIDScanActivity

    @Before
    fun setUp() {
        server.start(8866)
        app = RuntimeEnvironment.getApplication()
        BaseApplication.init(app, 3, false)
        RouterHelper.init(app)
        // ARouter starts screens from the Application it was first initialised with (once per JVM);
        // Robolectric makes a new one for each test.
        Class.forName("com.alibaba.android.arouter.launcher._ARouter").getDeclaredField("mContext")
                .apply { isAccessible = true }.set(null, app)
        SPManager.setAccessToken("tok-10001")
        SPManager.setCurrentUserInfo(SyUserBean().apply { userid = 10001 })
        // as SettingsActivity's entry opens it (ARouter "/identify/scan", no extras)
        scan = Robolectric.buildActivity(SyIDScanActivity::class.java).setup().get()
        // This waitFor never fails on a timeout. If the button never shows, the failure surfaces
        // later, in the test itself.
        waitFor { shadowOf(Looper.getMainLooper()).isIdle && scan.findViewById<View>(R.id.sy_idscan_btn_scan).isShown }
    }

    @After
    fun tearDown() {
        // Clears the sign-in so the next test begins from setUp's own state.
        SPManager.setAccessToken("")
        SPManager.removeCurrentUserInfo()
        server.shutdown()
    }

    /**
     * idle runs every task already due on the main looper without moving its clock. The sleep
     * gives background work time to post more tasks. After 10 s the loop returns quietly, so
     * callers assert on their own.
     */
    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /** Answers the screen that scan started for a result (camera or face capture) by picking photo. */
    private fun pick(screen: Class<out Activity>, photo: String) {
        var started: Intent? = null
        waitFor {
            // Each call pops the next started-for-result intent. Intents for other screens are
            // used up and dropped while waiting.
            started = shadowOf(scan).nextStartedActivityForResult?.intent?.takeIf { it.component?.className == screen.name }
            started != null
        }
        // Asserted explicitly because waitFor returns silently on a timeout.
        assertEquals(screen.name, started!!.component!!.className)
        val picker = Robolectric.buildActivity(screen, started).setup().get()
        // The camera or face screen itself asks a chooser for a picture. That chooser is answered
        // with RESULT_OK and a file Uri under stubs/ocr.
        val chooser = shadowOf(picker).nextStartedActivityForResult.intent
        shadowOf(picker).receiveResult(chooser, Activity.RESULT_OK, Intent().setData(Uri.fromFile(File("stubs/ocr", photo))))
        // The screen must finish once it has the photo. Its result code and intent are then passed
        // to the scan under the original request intent, so the scan matches them to its own
        // request.
        assertTrue(picker.isFinishing)
        shadowOf(scan).receiveResult(started, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
    }

    @Test
    fun aRecognisedCardAndMatchingFaceVerifyTheUser() {
        scan.findViewById<View>(R.id.sy_idscan_btn_scan).performClick()
        pick(CameraActivity::class.java, "idcard_front.png")
        pick(FaceDetectExpActivity::class.java, "face_front.png")
        waitFor { scan.isFinishing }
        // After a successful check, auth_model must read 2 both on the server and in the locally
        // stored user. The failure tests expect the server value to stay 0.
        assertEquals(2, server.state().user(10001).auth_model)
        assertEquals(2, SPManager.getCurrentUserInfo()!!.auth_model)
        var opened: Intent? = null
        // The main identify screen is started from the application context, so its intent is read
        // from the application's shadow.
        waitFor { opened = shadowOf(app).nextStartedActivity; opened?.component?.className == IdentifyMainActivity::class.java.name }
        val main = Robolectric.buildActivity(IdentifyMainActivity::class.java, opened).setup().get()
        assertEquals("已完成实名认证", main.findViewById<TextView>(R.id.identify_main_state).text.toString())
    }

    @Test
    fun aPhotoThatIsNoCardIsNotRecognised() {
        scan.findViewById<View>(R.id.sy_idscan_btn_scan).performClick()
        pick(CameraActivity::class.java, "not_a_card.png")
        fun toast() = (ShadowToast.getLatestToast()?.view as? TextView)?.text?.toString()
        waitFor { toast() == "身份证识别失败" }
        assertEquals("身份证识别失败", toast())
        // The camera request was already popped by pick. Any further request here would mean the
        // face capture was started after a failed card.
        assertNull(shadowOf(scan).nextStartedActivityForResult)
    }

    @Test
    fun anUnknownFaceFailsAndOffersAnotherTry() {
        scan.findViewById<View>(R.id.sy_idscan_btn_scan).performClick()
        pick(CameraActivity::class.java, "idcard_front.png")
        // A face photo from outside the known set must bring up a dialog and leave the server's
        // auth_model at 0.
        pick(FaceDetectExpActivity::class.java, "not_a_card.png")
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        assertEquals(0, server.state().user(10001).auth_model)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // a photo that can't be read decodes to no bitmap
    fun aLostCardPhotoFailsTheCheckAndOffersAnotherTry() {
        scan.findViewById<View>(R.id.sy_idscan_btn_scan).performClick()
        pick(CameraActivity::class.java, "idcard_front.png")
        // Peeking leaves the face request in place for pick. Once it appears, the card photo has
        // been saved, and deleting that file makes the later check find no card image.
        waitFor { shadowOf(scan).peekNextStartedActivityForResult()?.intent?.component?.className == FaceDetectExpActivity::class.java.name }
        ImageFileUtil.getSaveFile(scan).delete()
        pick(FaceDetectExpActivity::class.java, "face_front.png")
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        // The server's auth_model stays at 0 when the saved card photo is missing.
        assertEquals(0, server.state().user(10001).auth_model)
    }
}
