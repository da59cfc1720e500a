/*
 * Drives the profile editing screen against a local ApiServer on port 8866, signed in as user
 * 10001 with storage and camera permissions granted. Each test adds a photo through the screen's
 * own dialog and a faked gallery result, then polls with waitFor until the server state or the
 * views settle. setUp starts the server and signs in before it builds the activity, so whatever
 * the activity requests on creation finds a session and a server to answer it. tearDown signs out
 * and stops the server so the next test can bind the port again.
 */
package com.draretec.voice.voice

import android.Manifest
import android.app.Application
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.draretec.voice.baselib.BaseApplication
import com.draretec.voice.baselib.RouterHelper
import com.draretec.voice.baselib.bean.SyUserBean
import com.draretec.voice.baselib.provider.SPManager
import com.draretec.voice.server.ApiServer
import com.draretec.voice.voice.lib.R
import com.draretec.voice.voice.lib.ui.EditPersonHomeActivity
import com.lzy.imagepicker.bean.ImageItem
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
import org.robolectric.shadows.ShadowToast
import java.io.File

/** My profile page (/voice/EditPersonHomeActivity, opened from MineFragment): photos go through /app/imgcheck, then to the server. */
@RunWith(RobolectricTestRunner::class)
class EditPersonHomeActivityTest {

    private val server = ApiServer()
    private lateinit var app: Application
    private lateinit var activity: EditPersonHomeActivity

    @Before
    fun setUp() {
        server.start(8866)
        app = RuntimeEnvironment.getApplication() as Application
        BaseApplication.init(app, 0, false)
        RouterHelper.init(app)
        SPManager.setAccessToken("tok-10001")
        SPManager.setCurrentUserInfo(SyUserBean().apply { userid = 10001 })
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
        activity = Robolectric.buildActivity(EditPersonHomeActivity::class.java).setup().get()
    }

    @After
    fun tearDown() {
        SPManager.setAccessToken("")
        SPManager.removeCurrentUserInfo()
        server.shutdown()
    }

    /**
     * Polls for up to 10 s, sleeping 20 ms each round and then running everything queued on the
     * main looper, which is where network callbacks land. The final assertTrue checks again, so a
     * timeout fails the test instead of passing silently.
     */
    private fun waitFor(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertTrue(condition())
    }

    /** Taps "add photo", picks the gallery row and returns [bytes] as the picked image. */
    private fun addPhoto(bytes: ByteArray) {
        val photo = File(app.cacheDir, "photo.png").apply { writeBytes(bytes) }
        activity.findViewById<View>(R.id.edit_person_photo_add).performClick()
        // The first click opens a chooser dialog, and the gallery row is taken from whichever
        // dialog is newest.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.icon_select_photo).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Stands in for the picker's reply: one ImageItem that points at the file written above,
        // under extra_result_items. It is delivered for the intent the gallery row started, with
        // request code 1004.
        val picked = Intent().putExtra("extra_result_items", arrayListOf(ImageItem().apply { path = photo.path }))
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, 1004, picked)
    }

    @Test
    fun aCheckedPhotoIsStoredAndShown() {
        // Waits for the profile to load first, so the photo is added to a filled page.
        waitFor { activity.findViewById<TextView>(R.id.edit_person_tv_follow_num).text.isNotEmpty() }
        // Bytes that the server's image check accepts, unlike the plain text in the refusal test.
        addPhoto(byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte(), 13, 10, 26, 10))
        waitFor { server.state().user(10001).photo_imgurl1.isNotEmpty() }
        waitFor { activity.findViewById<View>(R.id.edit_person_photo1).visibility == View.VISIBLE }
        // The URL the server stored must also be the one the app cached for the current user.
        assertEquals(server.state().user(10001).photo_imgurl1, SPManager.getCurrentUserInfo()!!.photo_imgurl1)
    }

    @Test
    fun aRefusedImageIsNotStored() {
        addPhoto("not an image".toByteArray())
        waitFor { (ShadowToast.getLatestToast()?.view as? TextView)?.text?.toString() == "封面图包含敏感信息，请重试~" }
        // On refusal nothing is saved and the first photo slot stays hidden.
        assertEquals("", server.state().user(10001).photo_imgurl1)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.edit_person_photo1).visibility)
    }
}
