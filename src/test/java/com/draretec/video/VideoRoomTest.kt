/*
 * Runs Robolectric tests that drive the video room screens against a local ApiServer on port 8866.
 * Each test signs a user in with a token and MessageCenter, opens room 1003 through
 * ChatRoomActivity so the router picks the video screen, then polls the main looper until the UI
 * shows the expected state. Plain HTTP queries to the server confirm effects the UI does not show.
 * tearDown resets the message center, the remembered channel and the stored user before stopping
 * the server.
 */
package com.draretec.video

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import android.widget.VideoView
import android.support.v4.app.FragmentActivity
import com.draretec.video.lib.R
import com.draretec.video.lib.api.impl.VideoApiServiceImpl
import com.draretec.video.lib.ui.fragment.VideoRoomLoveTeamFragment
import com.draretec.video.lib.ui.view.SyVideoPlayActivity
import com.draretec.video.lib.ui.view.VideoPersonActivity
import com.draretec.video.lib.ui.view.VideoRoomFragment
import com.draretec.voice.baselib.BaseApplication
import com.draretec.voice.baselib.RouterHelper
import com.draretec.voice.baselib.bean.SyUserBean
import com.draretec.voice.baselib.provider.SPManager
import com.draretec.voice.im.utils.MessageContentFormatter
import com.draretec.voice.message.center.lib.MessageCenter
import com.draretec.voice.server.ApiServer
import com.draretec.voice.voice.lib.constant.RoomConstants
import com.draretec.voice.voice.lib.service.ChatRoomService
import com.draretec.voice.voice.lib.ui.ChatRoomActivity
import com.hyphenate.chat.EMClient
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.WebSocket
import okhttp3.WebSocketListener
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

/**
 * Video room 1003 (Alice's, 10001): Alice goes live from ChatRoomActivity (-> /video/person) and
 * ends the show; a viewer opens it (-> /video/play) and plays its stream; Bob buys into Alice's
 * love team.
 */
@RunWith(RobolectricTestRunner::class)
class VideoRoomTest {

    /**
     * JUnit builds a new test instance, and with it a new ApiServer, for each test.
     */
    private val server = ApiServer()
    private val http = OkHttpClient()

    @Before
    fun setUp() {
        server.start(8866)
        val app = RuntimeEnvironment.getApplication() as Application
        BaseApplication.init(app, 3, false) // a channel that may stream
        RouterHelper.init(app)
        // ARouter starts screens from the Application it was first initialised with (once per JVM)
        Class.forName("com.alibaba.android.arouter.launcher._ARouter").getDeclaredField("mContext")
            .apply { isAccessible = true }.set(null, app)
    }

    @After
    fun tearDown() {
        // The finally stops the server even when a reset throws, so the next test can bind port
        // 8866 again.
        try {
            MessageCenter.destroy()
            // The field is static and would otherwise carry one test's channel into the next.
            ChatRoomActivity.lastChannelID = null
            SPManager.clearUserFile()
        } finally {
            server.shutdown()
        }
    }

    private fun signIn(userid: Int, name: String) {
        // Tokens take the form tok-<userid>, the same form the tests' direct server calls use.
        SPManager.setAccessToken("tok-$userid")
        MessageCenter.init(RuntimeEnvironment.getApplication(), SyUserBean().apply { this.userid = userid; username = name })
    }

    /**
     * Polls rather than idling once, because answers arrive on other threads. Each pass sleeps 20
     * ms, then runs the main looper's queued work, and the test fails with the given description
     * after 15 s.
     */
    private fun idleUntil(what: String, condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 15_000
        while (!condition()) {
            assertTrue("timed out: $what", System.currentTimeMillis() < deadline)
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    /**
     * A synchronous OkHttp call straight to the local server, outside the app, so server state is
     * read independently of the UI.
     */
    private fun get(path: String): String =
        http.newCall(Request.Builder().url("http://127.0.0.1:8866$path").build()).execute().body()!!.string()

    /**
     * A code of 0 in the publish-url answer counts as the room being live.
     */
    private fun isLive() = get("/room/video/publishurl?roomid=1003").contains("\"code\":0")

    /**
     * Returns the text of the latest toast whose view is a TextView, or null when there is no such
     * toast.
     */
    private fun toast() = (ShadowToast.getLatestToast()?.view as? TextView)?.text?.toString()

    /** Opens room 1003 as ChatRoomActivity.load does; the anchor's own room opens without a password. */
    private fun <T : Activity> open(screen: Class<T>, anchor: Boolean): T {
        val intent = Intent(RuntimeEnvironment.getApplication(), ChatRoomActivity::class.java)
            .putExtra(RoomConstants.ROOM_KEY_ROOM_ID, "1003")
            .putExtra("needPassword", !anchor)
        // setup runs the activity through resume, and ChatRoomActivity then starts the video
        // screen asynchronously, so the started intent is polled for.
        Robolectric.buildActivity(ChatRoomActivity::class.java, intent).setup()
        var next: Intent? = null
        idleUntil("the video screen is opened") {
            next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
            next != null
        }
        // The test checks that the router chose the expected screen, then builds that screen from
        // the exact intent, extras included.
        assertEquals(screen.name, next!!.component!!.className)
        return Robolectric.buildActivity(screen, next).setup().get()
    }

    @Test
    fun goLiveThenStop() {
        signIn(10001, "Alice")
        val activity = open(VideoPersonActivity::class.java, anchor = true)
        idleUntil("the prepare panel") { activity.findViewById<View>(R.id.video_prepare_btn_start) != null }
        activity.findViewById<View>(R.id.video_prepare_btn_start).performClick()
        idleUntil("the live controls") { activity.findViewById<View>(R.id.video_room_btn_close) != null }
        assertEquals("直播已开始", toast())
        assertTrue(isLive())
        // The role list must name 10001 as the first jockey, which shows the server accepted the
        // anchor's start.
        assertTrue(get("/room/room/rolelist?roomid=1003").contains("\"jockeyList\":[{\"userid\":10001"))

        val director = activity.findViewById<TextView>(R.id.video_room_tv_director)
        idleUntil("the room's director seat") { director.text.toString() == "Alice" }
        // A fixed 300 ms wait lets the role list request made after going live be answered before
        // the close button is clicked.
        val settle = System.currentTimeMillis() + 300 // the role list the screen asks after going live
        idleUntil("the director is known") { System.currentTimeMillis() > settle }
        activity.findViewById<View>(R.id.video_room_btn_close).performClick()
        idleUntil("the show ended") { activity.isFinishing }
        assertTrue(!isLive())
    }

    @Test
    fun onlyTheOwnerGoesLive() {
        signIn(10002, "Bob")
        // User 10002 opens room 1003 as anchor although 10001 owns it; the server refuses with
        // code 5006, shown in the toast, and the live controls never appear.
        val activity = open(VideoPersonActivity::class.java, anchor = true)
        idleUntil("the prepare panel") { activity.findViewById<View>(R.id.video_prepare_btn_start) != null }
        activity.findViewById<View>(R.id.video_prepare_btn_start).performClick()
        idleUntil("the refusal") { toast() == "5006:操作失败" }
        assertTrue(!isLive())
        assertNull(activity.findViewById<View>(R.id.video_room_btn_close))
    }

    @Test
    fun aViewerPlaysTheLiveStream() {
        signIn(10002, "Bob")
        // The first open happens while the room is not live: after a fixed 500 ms wait the player
        // must still have no video path.
        val notLive = open(SyVideoPlayActivity::class.java, anchor = false)
        val settle = System.currentTimeMillis() + 500
        idleUntil("the answer") { System.currentTimeMillis() > settle }
        assertNull(shadowOf(notLive.findViewById<VideoView>(R.id.video_play_view)).videoPath)

        get("/room/video/start?roomid=1003&accesstoken=tok-10001")
        // The start call above, made with the owner's token tok-10001, turns the room live, so
        // this second open gets a stream.
        val activity = open(SyVideoPlayActivity::class.java, anchor = false)
        val player = shadowOf(activity.findViewById<VideoView>(R.id.video_play_view))
        idleUntil("the stream plays") { player.videoPath != null }
        assertEquals("rtmp://127.0.0.1:1935/live/1003", player.videoPath)
    }

    /** The love team panel of anchor Alice, with the team the room hands it, shown to Bob. */
    private fun loveTeam(): FragmentActivity {
        signIn(10002, "Bob")
        SPManager.setCurrentUserInfo(SyUserBean().apply { userid = 10002; username = "Bob" })
        // The team data is fetched through VideoApiServiceImpl with a blocking wait, so the
        // fragment starts with the server's data already in hand.
        val team = VideoApiServiceImpl.getLoveTeamBaseInfo(10002, 10001).blockingFirst().data!!
        val fragment = VideoRoomLoveTeamFragment().apply { setTaskData(team, null, 10001) }
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // commitNow attaches the fragment synchronously, so its views exist when this method
        // returns.
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        return host
    }

    @Test
    fun buyingIntoTheLoveTeamTakesCoinsOnce() {
        val panel = loveTeam()
        panel.findViewById<View>(R.id.love_team_buy_btn).performClick() // the first plan: 100 coins, 30 days
        val renew = panel.findViewById<View>(R.id.love_team_renew_layout)
        idleUntil("Bob is a member") { renew.visibility == View.VISIBLE }
        // 4900 is the seeded balance after one 100-coin plan, so a second charge would show as
        // 4800.
        assertEquals(4900, server.state().property(10002, "gold"))
        assertEquals("1名真爱粉", panel.findViewById<TextView>(R.id.love_team_team_member_num).text.toString())
        assertEquals("LV2", panel.findViewById<TextView>(R.id.love_team_level_now).text.toString())
    }

    @Test
    fun tooFewCoinsOfferTheTopUp() {
        // 50 coins is below the first plan's 100, so the purchase must stop at the top-up dialog.
        server.state().setProperty(10002, "gold", 50)
        val panel = loveTeam()
        panel.findViewById<View>(R.id.love_team_buy_btn).performClick()
        idleUntil("the top-up offer") { ShadowDialog.getLatestDialog()?.isShowing == true }
        // The balance stays at 50: nothing is charged when the offer shows.
        assertEquals(50, server.state().property(10002, "gold"))
        assertEquals(View.GONE, panel.findViewById<View>(R.id.love_team_renew_layout).visibility)
    }

    /**
     * Alice live: her controls (VideoRoomFragment, through VideoRoomPresenter) show her on the
     * director seat, and a gift Bob sends in the room's channel.
     */
    @Test
    fun theDirectorSeatAndGiftsReachTheLiveControls() {
        signIn(10001, "Alice")
        SPManager.setEMUserName("em10001")
        SPManager.setEMPwd("empwd10001")
        MessageContentFormatter.login() // the room service leaves the room's IM group at its end
        // IM login completes asynchronously, so the test polls until the IM client reports the
        // expected current user.
        idleUntil("IM login") { EMClient.getInstance().currentUser == "em10001" }
        val service = Robolectric.buildService(ChatRoomService::class.java).create() // the app's room service
        // Declared outside the try so finally can cancel the socket whichever step fails.
        var bob: WebSocket? = null
        try {
            val activity = open(VideoPersonActivity::class.java, anchor = true)
            idleUntil("the prepare panel") { activity.findViewById<View>(R.id.video_prepare_btn_start) != null }
            activity.findViewById<View>(R.id.video_prepare_btn_start).performClick()
            idleUntil("the live controls") { activity.findViewById<View>(R.id.video_room_tv_director) != null }
            val director = activity.findViewById<TextView>(R.id.video_room_tv_director)
            idleUntil("Alice on the director seat") { director.text.toString() == "Alice" }

            get("/room/room/join?roomid=1003&userid=10002&accesstoken=tok-10002")
            // Released when a frame mentioning action 2001 arrives, the server's reply confirming
            // the second user's socket joined channel 1003.
            val joined = java.util.concurrent.CountDownLatch(1)
            bob = http.newWebSocket(Request.Builder().url("ws://127.0.0.1:8866/ws").build(), object : WebSocketListener() {
                override fun onMessage(webSocket: WebSocket, text: String) {
                    if (text.contains("\"2001\"")) joined.countDown()
                }
            })
            // The first frame identifies the socket by uid 10002 and its token (action 3000), and
            // the second joins channel 1003 (action 2001). The latch waits up to 10 s for the join
            // reply.
            bob.send("""{"action":"3000","uid":10002,"token":"xl-10002-1003"}""")
            bob.send("""{"action":"2001","channel":"1003"}""")
            assertTrue(joined.await(10, java.util.concurrent.TimeUnit.SECONDS))
            // The gift travels as a JSON string inside the msg property of an action 1002 frame to
            // channel 1003, so it is encoded twice.
            val gift = """{"action":"sendGift","user":{"userid":10002,"username":"Bob"},"gift":{"name":"爱心","price":10}}"""
            val frame = com.google.gson.JsonObject().apply {
                addProperty("action", "1002"); addProperty("channel", "1003"); addProperty("msg", gift)
            }.toString()
            val line = activity.findViewById<TextView>(R.id.video_room_tv_message)
            var sent = 0L // sent again until Alice's socket, opened about now, is in the channel too
            idleUntil("Bob's gift is shown") {
                if (System.currentTimeMillis() - sent > 1000) bob.send(frame).also { sent = System.currentTimeMillis() }
                line.text.toString() == "Bob 送出了 爱心"
            }
        } finally {
            // The socket, the service and the IM login are released even when an assertion fails,
            // so they do not carry over into later tests.
            bob?.cancel()
            service.destroy()
            MessageContentFormatter.logout()
        }
    }

    /** The room of the controls is gone: the presenter's join is refused and the controls say so. */
    @Test
    fun aRoomThatCannotBeJoinedIsReported() {
        signIn(10001, "Alice")
        // The app is made to remember channel 9999; the refused join must clear it, as the last
        // assertions check.
        ChatRoomActivity.lastChannelID = "9999"
        val fragment = VideoRoomFragment().apply {
            arguments = android.os.Bundle().apply { putString(RoomConstants.ROOM_KEY_ROOM_ID, "9999") }
        }
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        idleUntil("the refusal") { toast() == "进入房间失败" }
        assertNull(ChatRoomActivity.lastChannelID)
        // No room info is kept after the refusal.
        assertNull(fragment.presenter.getRoomInfo())
    }
}
