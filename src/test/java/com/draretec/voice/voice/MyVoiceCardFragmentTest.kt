/*
 * Records and saves the signed-in user's voice card against a local ApiServer, signed in as 10001
 * with microphone permission granted. open() routes to the card fragment, hosts it in
 * BaseFragmentActivity the way the app does, and waits until a word is shown. The main test picks
 * a word on a second page and hands that page's result back. It then fakes the recording file,
 * uploads and saves, and reads the card back from the server as another user. The other test
 * checks that upload stops on the device when no recording file exists.
 */
package com.draretec.voice.voice

import android.Manifest
import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.draretec.voice.baselib.BaseApplication
import com.draretec.voice.baselib.RouterHelper
import com.draretec.voice.baselib.base.BaseFragment
import com.draretec.voice.baselib.base.BaseFragmentActivity
import com.draretec.voice.baselib.bean.SyUserBean
import com.draretec.voice.baselib.provider.SPManager
import com.draretec.voice.server.ApiServer
import com.draretec.voice.voice.lib.R
import okhttp3.OkHttpClient
import okhttp3.Request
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
import org.robolectric.shadows.ShadowToast
import java.io.File

/** Recording my voice card (/voice/MyVoiceCardFragment, as PersonVoiceCardFragment opens it) against stubs/server. */
@RunWith(RobolectricTestRunner::class)
class MyVoiceCardFragmentTest {

    private val server = ApiServer()
    private lateinit var app: Application

    @Before
    fun setUp() {
        server.start(8866)
        app = RuntimeEnvironment.getApplication() as Application
        BaseApplication.init(app, 0, false)
        RouterHelper.init(app)
        SPManager.setAccessToken("tok-10001")
        SPManager.setCurrentUserInfo(SyUserBean().apply { userid = 10001 })
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
    }

    @After
    fun tearDown() {
        SPManager.setAccessToken("")
        SPManager.removeCurrentUserInfo()
        server.shutdown()
    }

    /**
     * Polls for up to 10 s in 20 ms steps, idling the main looper so network callbacks run; the
     * closing assert fails on timeout.
     */
    private fun waitFor(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertTrue(condition())
    }

    private fun open(): Activity {
        // The route is resolved only to learn the fragment's class name; the instance itself is
        // never used.
        val fragment = ARouter.getInstance().build("/voice/MyVoiceCardFragment").navigation() as BaseFragment
        BaseFragmentActivity.startWithArguments(app, fragment.javaClass.name, Bundle())
        // startWithArguments only queues an intent on the shadow application, so the page is built
        // here from that queued intent.
        val activity = Robolectric.buildActivity(BaseFragmentActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        waitFor { activity.findViewById<TextView>(R.id.my_voice_card_word).text.isNotEmpty() }
        return activity
    }

    @Test
    fun thePickedWordIsSavedToMyCard() {
        val activity = open()
        activity.findViewById<View>(R.id.my_voice_card_change).performClick()
        val pick = shadowOf(activity).nextStartedActivity
        val words = Robolectric.buildActivity(BaseFragmentActivity::class.java, pick).setup().get()
        val list = words.findViewById<RecyclerView>(R.id.sound_word_recyclerview)
        list.measure(1080, 1920); list.layout(0, 0, 1080, 1920)
        // Picks the third word row, and the picker page finishes at once with that choice as its
        // result.
        list.getChildAt(2).performClick()
        assertTrue(words.isFinishing)
        // Robolectric does not pass results between activities by itself. The picker's result
        // intent is therefore handed to the card page as RESULT_OK for the intent that started the
        // picker.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, shadowOf(words).resultIntent)
        assertEquals("你是我的小呀小苹果", activity.findViewById<TextView>(R.id.my_voice_card_word).text.toString())

        activity.findViewById<View>(R.id.my_voice_card_record).performClick()
        // what the microphone recorded (the shadow MediaRecorder writes no file)
        File(activity.cacheDir, "my_voice_card.aac").writeBytes(byteArrayOf(-1, -15, 80, -128, 1, 31, -4))
        activity.findViewById<View>(R.id.my_voice_card_upload).performClick()
        val save = activity.findViewById<View>(R.id.my_voice_card_save)
        // The save button appears only after the upload has come back.
        waitFor { save.visibility == View.VISIBLE }
        save.performClick()
        waitFor { activity.isFinishing }
        // The card is read with user 10002's token, so this is what another user sees of 10001's
        // card.
        val card = OkHttpClient().newCall(Request.Builder().url("http://127.0.0.1:8866/app/soundtone/person?userid=10001&accesstoken=tok-10002").build())
            .execute().body()!!.string()
        assertTrue(card, card.contains("\"soundtone_word\":\"你是我的小呀小苹果\""))
    }

    @Test
    fun nothingIsUploadedWithoutARecording() {
        val activity = open()
        // Removes any earlier recording so that upload has nothing to send.
        File(activity.cacheDir, "my_voice_card.aac").delete()
        activity.findViewById<View>(R.id.my_voice_card_upload).performClick()
        // Read right after the click without waiting, because the check runs before any request.
        // The server's voice_url therefore stays empty.
        assertEquals("请先录制声音", (ShadowToast.getLatestToast()?.view as? TextView)?.text?.toString())
        assertEquals("", server.state().user(10001).voice_url)
    }
}
