/*
 * Tests the app's message socket end to end. The test starts ApiServer on port 8866, signs the app
 * in as 10001 through ClientMessageManager, then opens a second user's OkHttp websocket with
 * socketOf. The app's callback only records what it hears into local flags and lists, and waitFor
 * polls these while running the main looper so that callbacks posted there get delivered. The
 * steps must run in this order: token, an activity in the foreground, the open event, login, and
 * only then the second user's frames.
 */
package com.draretec.voice.sdk

import android.app.Activity
import android.app.Application
import android.os.Looper
import com.draretec.voice.baselib.BaseApplication
import com.draretec.voice.baselib.RouterHelper
import com.draretec.voice.baselib.provider.SPManager
import com.draretec.voice.client.message.lib.ClientMessageManager
import com.draretec.voice.client.message.lib.callback.MessageCallback
import com.draretec.voice.client.message.lib.event.GlobalMsgType
import com.draretec.voice.server.ApiServer
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/**
 * The message websocket: the app's ClientMessageManager (as SyMainActivity starts it, signed in as 10001)
 * against stubs/server's relay, with a second user's socket on the other end.
 */
@RunWith(RobolectricTestRunner::class)
class MessageSocketTest {

    /**
     * JUnit builds a new instance for each test, so each test gets its own server, which tearDown
     * stops.
     */
    private val server = ApiServer()
    private val client = OkHttpClient()

    @After
    fun tearDown() {
        SPManager.setAccessToken("")
        server.shutdown()
    }

    /**
     * Polls every 20 ms for up to 10 s and runs queued main-looper tasks each round. On timeout it
     * returns quietly, and the assertion that follows reports the failure.
     */
    private fun waitFor(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    /** A second user's socket: the token endpoint, then the upgrade; frames it receives are queued. */
    private fun socketOf(accessToken: String, frames: LinkedBlockingQueue<JSONObject>): WebSocket {
        // An empty token picks the visitor endpoint, while "tok-10002" gives
        // ws/token/user?accesstoken=tok-10002.
        val path = if (accessToken.isEmpty()) "ws/token/visitor" else "ws/token/user?accesstoken=$accessToken"
        // This is a blocking call on the test thread. If data.token is missing, the JSON lookup
        // below throws and fails the test.
        val body = client.newCall(Request.Builder().url(server.baseUrl() + path).build()).execute().body()!!.string()
        val token = JSONObject(body).getJSONObject("data").getString("token")
        // The port here must match server.start(8866) in the test.
        return client.newWebSocket(Request.Builder().url("ws://127.0.0.1:8866/ws?token=$token").build(), object : WebSocketListener() {
            override fun onMessage(webSocket: WebSocket, text: String) {
                // Runs on OkHttp's reader thread; the blocking queue hands each frame to the test
                // thread, which polls it.
                frames.add(JSONObject(text))
            }
        })
    }

    @Test
    fun noticesAndMessagesTravelBetweenSockets() {
        server.start(8866)
        val app = RuntimeEnvironment.getApplication() as Application
        BaseApplication.init(app, 0, false)
        RouterHelper.init(app)
        SPManager.setAccessToken("tok-10001")
        var opened = false
        var logined: Boolean? = null
        val global = ArrayList<String?>()
        val direct = ArrayList<String?>()
        // Registered before start() so that the open and login events cannot fire before anyone
        // listens.
        ClientMessageManager.addCallback(object : MessageCallback {
            override fun onConnectionOpened() { opened = true }
            // logined stays null until an answer arrives, so the wait below can tell "no answer
            // yet" apart from a failed login.
            override fun onLogined(success: Boolean, error: String?) { logined = success }
            override fun onGlobalMessageReceived(type: GlobalMsgType, code: Int, msg: String?) {
                if (type == GlobalMsgType.GLOBAL_USER) global.add(msg)
            }
            override fun onUserMessageReceived(fuid: Int, tuid: Int, msg: String?) { direct.add("$fuid>$tuid:$msg") }
        })
        ClientMessageManager.start()
        waitFor { ClientMessageManager.getToken().isNotEmpty() }
        // the socket is open while the app is in the foreground (an activity resumed)
        Robolectric.buildActivity(Activity::class.java).setup()
        waitFor { opened }
        assertTrue("socket opened", opened)
        // This token must match the one the second user's first frame carries below.
        ClientMessageManager.login(10001, "room-token")
        waitFor { logined != null }
        assertEquals(true, logined)

        // user 10002 sends a system notice to everyone and a message to 10001
        val bobFrames = LinkedBlockingQueue<JSONObject>()
        val bob = socketOf("tok-10002", bobFrames)
        bob.send("""{"action":"3000","uid":10002,"token":"room-token"}""")
        bob.send("""{"action":"1004","msg":"{\"action\":\"sendSysMsg\"}"}""")
        bob.send("""{"action":"1001","tuid":10001,"msg":"hi"}""")
        // Both lists are filled on the main looper, so they only grow while waitFor idles it.
        waitFor { global.isNotEmpty() && direct.isNotEmpty() }
        // The notice body reaches the app as the inner JSON string of the second frame's msg
        // field, unchanged.
        assertEquals("""{"action":"sendSysMsg"}""", global[0])
        assertEquals("10002>10001:hi", direct[0])

        // an unknown action is answered with an error
        bobFrames.clear()
        bob.send("""{"action":"9999"}""")
        var answer = bobFrames.poll(5, TimeUnit.SECONDS)
        // Skips other frames the second user receives until the reply to action 9999 arrives. Five
        // silent seconds leave answer null, and the !! then fails the test.
        while (answer != null && answer.getString("action") != "9999") answer = bobFrames.poll(5, TimeUnit.SECONDS)
        assertEquals(ApiServer.BAD_PARAM, answer!!.getInt("code"))
        bob.close(1000, null)
    }
}
