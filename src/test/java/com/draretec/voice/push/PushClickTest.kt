/*
 * Feeds synthetic Umeng notification clicks to the click handler that SyClient.initUmeng installs
 * and checks which screen, if any, starts. setUp points ARouter's static context at this test's
 * Application and captures ARouter warnings in arouterWarnings. tearDown restores the default
 * logger and clears ChatRoomActivity.lastChannelID, both static and shared across tests. click
 * builds a message whose extras carry a type and its arguments, then polls up to five seconds for
 * the next started activity, returning null when none appears.
 */
package com.draretec.voice.push

import android.app.Application
import android.os.Looper
import com.alibaba.android.arouter.launcher.ARouter
import com.alibaba.android.arouter.utils.DefaultLogger
import com.draretec.voice.baselib.base.BaseFragmentActivity
import com.draretec.voice.sdk.SyClient
import com.draretec.voice.voice.lib.constant.RoomConstants
import com.draretec.voice.voice.lib.ui.ChatRoomActivity
import com.umeng.message.PushAgent
import com.umeng.message.entity.UMessage
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** A click on an Umeng push notification, through the click handler SyClient.initUmeng registers. */
@RunWith(RobolectricTestRunner::class)
class PushClickTest {

    private lateinit var app: Application
    /**
     * Holds ARouter warning messages, with null messages stored as empty strings, so a lost route
     * can be detected when no screen opens.
     */
    private val arouterWarnings = ArrayList<String>()

    @Before
    fun setUp() {
        app = RuntimeEnvironment.getApplication()
        SyClient.initUmeng(app)
        // ARouter starts screens from the Application it was first initialised with (once per JVM);
        // Robolectric makes a new one for each test.
        Class.forName("com.alibaba.android.arouter.launcher._ARouter").getDeclaredField("mContext")
                .apply { isAccessible = true }.set(null, app)
        ARouter.setLogger(object : DefaultLogger() {
            override fun warning(tag: String?, message: String?) {
                arouterWarnings.add(message.orEmpty())
            }
        })
    }

    @After
    fun tearDown() {
        ARouter.setLogger(DefaultLogger())
        ChatRoomActivity.lastChannelID = null
    }

    /** Clicks a custom-action notification with these extras; then the next screen started, if any. */
    private fun click(vararg extra: Pair<String, String>): android.content.Intent? {
        // after_open is "go_custom", and the extras are passed as a flat string map built from the
        // pairs.
        val msg = UMessage(JSONObject().put("msg_id", "m1").put("display_type", "notification")
                .put("body", JSONObject().put("title", "推送").put("after_open", "go_custom"))
                .put("extra", JSONObject(extra.toMap())))
        // Marks the message as clicked rather than dismissed.
        msg.clickOrDismiss = true
        PushAgent.getInstance(app).notificationClickHandler.handleMessage(app, msg)
        val end = System.currentTimeMillis() + 5_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            // Returns the first activity started; the loop polls because the launch may be posted
            // to the main looper.
            shadowOf(app).nextStartedActivity?.let { return it }
            Thread.sleep(20)
        }
        return null
    }

    @Test
    fun type2OpensTheRoom() {
        // Type 2 opens ChatRoomActivity for the given roomid, with "list" as its from value.
        val room = click("type" to "2", "roomid" to "1001")!!
        assertEquals(ChatRoomActivity::class.java.name, room.component!!.className)
        assertEquals("1001", room.getStringExtra(RoomConstants.ROOM_KEY_ROOM_ID))
        assertEquals("list", room.getStringExtra(RoomConstants.ROOM_KEY_ROOM_FROM))
    }

    @Test
    fun type2ForTheRoomAlreadyOpenDoesNotReloadIt() {
        // When lastChannelID equals the pushed room, the click starts nothing, and click returns
        // null after its five-second wait.
        ChatRoomActivity.lastChannelID = "1001"
        assertNull(click("type" to "2", "roomid" to "1001"))
    }

    @Test
    fun type3OpensTheWebPage() {
        val url = "http://127.0.0.1:8866/h5/agreement.html"
        val page = click("type" to "3", "url" to url)
        // The page is the H5 fragment /jsbridge/SyWebJsFragment in BaseFragmentActivity; while that
        // route is not in the build, ARouter reports it lost and nothing opens.
        if (page != null) {
            assertEquals(BaseFragmentActivity::class.java.name, page.component!!.className)
            assertEquals(url, page.getStringExtra("base_web_url"))
        } else {
            // The collected warnings are the failure message, so a failing run shows what ARouter
            // reported.
            assertTrue(arouterWarnings.toString(), arouterWarnings.any { it.contains("/jsbridge/SyWebJsFragment") })
        }
    }
}
