/*
 * Records and uploads a voice card as user 10001, then reads the match list as user 10002 to find
 * that card. The activity is driven by clicks, with the main looper idled between them. The
 * recorder under Robolectric writes nothing, so the test writes the recording file itself between
 * the start and stop clicks. The server is started inside the test and stopped in tearDown.
 */
package com.draretec.voice.mate

import android.Manifest
import android.app.Application
import android.os.Looper
import android.view.View
import com.draretec.voice.baselib.BaseApplication
import com.draretec.voice.baselib.RouterHelper
import com.draretec.voice.baselib.provider.SPManager
import com.draretec.voice.find.bean.FindFriendBean
import com.draretec.voice.find.model.FindFriendModel
import com.draretec.voice.mate.view.MateMyVoiceActivity
import com.draretec.voice.mate.view.MateMyVoiceFragment
import com.draretec.voice.server.ApiServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/** Recording the voice card (MateMyVoiceActivity and its recorder) and uploading it to stubs/server. */
@RunWith(RobolectricTestRunner::class)
class MateMyVoiceActivityTest {

    private val server = ApiServer()

    @After
    fun tearDown() {
        server.shutdown()
    }

    private fun waitFor(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertTrue(condition())
    }

    @Test
    fun aRecordedCardIsUploadedAndListedForAnotherUser() {
        server.start(8866)
        val app = RuntimeEnvironment.getApplication() as Application
        // Base and router setup come before building the activity.
        BaseApplication.init(app, 0, false)
        RouterHelper.init(app)
        SPManager.setAccessToken("tok-10001")
        // The record button needs RECORD_AUDIO granted.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val activity = Robolectric.buildActivity(MateMyVoiceActivity::class.java).setup().get()
        activity.findViewById<View>(R.id.mate_mate).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The first click on the record button starts recording. The second click, after the file
        // is written, stops it.
        activity.findViewById<View>(R.id.mate_recorder_record).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // what the microphone recorded (the shadow MediaRecorder writes no file)
        File(activity.cacheDir, "mate_voice_card.aac").writeBytes(byteArrayOf(-1, -15, 80, -128, 1, 31, -4))
        activity.findViewById<View>(R.id.mate_recorder_record).performClick()
        activity.findViewById<View>(R.id.mate_recorder_upload).performClick()
        // The activity switches to MateMyVoiceFragment after the upload, and the server then holds
        // a voice URL for 10001.
        waitFor { activity.supportFragmentManager.findFragmentById(R.id.mate_my_voice_content) is MateMyVoiceFragment }
        assertTrue(server.state().user(10001).voice_url.isNotEmpty())

        // Switching the token makes the next request come from user 10002.
        SPManager.setAccessToken("tok-10002")
        var cards: List<FindFriendBean>? = null
        // The callback stores the list, and cards stays null until it runs, which is what waitFor
        // checks.
        FindFriendModel().getFindFriendMatch().subscribe { cards = it.data?.list }
        waitFor { cards != null }
        // 10003 comes first and the new card of 10001 second, carrying the expected tone text.
        assertEquals(listOf(10003, 10001), cards!!.map { it.userid })
        assertEquals("春风十里，不如你", cards!![1].soundtone_word)
    }
}
