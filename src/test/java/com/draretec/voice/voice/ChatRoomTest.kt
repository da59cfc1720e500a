/*
 * Drives the voice-room screens through Robolectric against a local ApiServer, with user 10002 as
 * the app's user unless a test switches it and a second OkHttp websocket acting as another room
 * member. setUp resets process-wide singletons that outlive a test (the message socket's streams
 * and ARouter's context), signs the user in to the API and IM, and creates ChatRoomService. Tests
 * open screens through the enter/open/tap helpers, poll with idleUntil, which drains the main
 * looper between checks, and read the server's view of seats, members and balances over plain HTTP
 * or from server.state(). tearDown undoes the session, IM login and statics in a try/finally, so
 * the server is always shut down and port 8866 is free for the next test.
 */
package com.draretec.voice.voice

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.draretec.voice.baselib.BaseApplication
import com.draretec.voice.baselib.RouterHelper
import com.draretec.voice.baselib.bean.SyUserBean
import com.draretec.voice.baselib.provider.SPManager
import com.draretec.voice.client.message.lib.ClientMessageManager
import com.draretec.voice.message.center.lib.MessageCenter
import com.draretec.voice.server.ApiServer
import com.draretec.voice.voice.lib.R
import com.draretec.voice.voice.lib.constant.RoomConstants
import com.draretec.voice.voice.lib.dialog.RoomInfoPasswordDialog
import com.draretec.voice.voice.lib.service.ChatRoomService
import com.draretec.voice.voice.lib.ui.ChatRoomActivity
import com.draretec.voice.voice.lib.ui.ChatRoomDetailActivity
import com.draretec.voice.voice.lib.utils.MessageHelper
import com.draretec.voice.voice.lib.widget.NumberInputView
import com.google.gson.JsonParser
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import com.hyphenate.chat.EMClient
import com.draretec.voice.im.utils.MessageContentFormatter
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.LinkedBlockingQueue

/**
 * A room (ChatRoomActivity -> ChatRoomDetailActivity -> ChatRoomSingleFragment): the app's user is
 * Bob (10002); Alice (10001, the host of room 1001) is a second client on the server's websocket.
 */
@RunWith(RobolectricTestRunner::class)
class ChatRoomTest {

    private val server = ApiServer()
    private val http = OkHttpClient()
    private lateinit var service: ServiceController<ChatRoomService>
    private var peer: WebSocket? = null
    /**
     * OkHttp calls onMessage on its own thread while the test thread scans the queue, hence a
     * concurrent queue; frames are never removed, so peerSaw matches anything seen since the peer
     * connected.
     */
    private val frames = LinkedBlockingQueue<String>()

    @Before
    fun setUp() {
        // The app's one socket (ClientMessageManager, once per process) hands its frames to the main
        // looper (observeOn); Robolectric clears that looper between tests, and a hand-over queued
        // then is lost, which stalls the stream for good: from the 2nd test of a class on, the room's
        // frames reached no screen. The streams are subscribed again, as start() first did, while
        // the socket is down (the last test's server is gone), so they see it open again.
        val manager = ClientMessageManager::class.java
        // The flags are private fields of the singleton object, read and written through
        // reflection; on the first test in the process mStarted is false and nothing is reset.
        if (manager.getDeclaredField("mStarted").apply { isAccessible = true }.getBoolean(ClientMessageManager)) {
            manager.getDeclaredField("mOpened").apply { isAccessible = true }.setBoolean(ClientMessageManager, false)
            manager.getDeclaredMethod("connect").apply { isAccessible = true }.invoke(ClientMessageManager)
        }
        server.start(8866)
        val app = RuntimeEnvironment.getApplication() as Application
        BaseApplication.init(app, 0, false)
        RouterHelper.init(app)
        SPManager.setAccessToken("tok-10002")
        MessageCenter.init(app, SyUserBean().apply { userid = 10002; username = "Bob" })
        // signed in to IM as sign-in leaves it (the room joins and leaves its IM group)
        SPManager.setEMUserName("em10002")
        SPManager.setEMPwd("empwd10002")
        MessageContentFormatter.login()
        // Room join and leave also join and leave the IM group, so the test waits until the IM
        // client reports this user before any room is opened.
        idleUntil("IM login") { EMClient.getInstance().currentUser == "em10002" }
        // Only created, not started; the reference lets tearDown destroy it and lets
        // takeASeatAndLeave read joinRoomTime.
        service = Robolectric.buildService(ChatRoomService::class.java).create()
        // ARouter starts screens from the Application it was first initialised with (once per JVM)
        Class.forName("com.alibaba.android.arouter.launcher._ARouter").getDeclaredField("mContext")
            .apply { isAccessible = true }.set(null, app)
    }

    @After
    fun tearDown() {
        // Cleanup steps may throw; the finally still stops the server, so the next test can bind
        // the port again.
        try {
            peer?.cancel()
            service.destroy()
            MessageCenter.destroy()
            MessageHelper.clear()
            MessageContentFormatter.logout()
            // A static that would otherwise carry the last room's channel into the next test.
            ChatRoomActivity.lastChannelID = null
            SPManager.clearUserFile() // the seed session would outlive the test
        } finally {
            server.shutdown()
        }
    }

    /**
     * Checks before idling, so an already true condition returns at once; otherwise each round
     * sleeps 20 ms for socket and HTTP threads, then runs the main looper, and after 15 s the
     * assertion fails, naming what was awaited.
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
     * Synchronous GET returning the body as text; the tests search it with plain string matching.
     */
    private fun get(path: String): String =
        http.newCall(Request.Builder().url("http://127.0.0.1:8866$path").build()).execute().body()!!.string()

    /** Alice (or another user) in room 1001, listening to its channel. */
    private fun alicePeer(uid: Int = 10001) {
        get("/room/room/join?roomid=1001&userid=$uid&accesstoken=tok-$uid")
        // A second client on the same server, seeing the room's channel as another member's app
        // would.
        peer = http.newWebSocket(Request.Builder().url("ws://127.0.0.1:8866/ws").build(), object : WebSocketListener() {
            override fun onMessage(webSocket: WebSocket, text: String) {
                frames.add(text)
            }
        })
        peer!!.send("""{"action":"3000","uid":$uid,"token":"xl-$uid-1001"}""")
        peer!!.send("""{"action":"2001","channel":"1001"}""")
        // Returns only once some received frame contains the quoted 2001, so the peer is on the
        // channel before the test continues.
        idleUntil("alice joined the channel") { frames.any { it.contains("\"2001\"") } }
    }

    /**
     * Null when no toast was shown or its view is not a TextView.
     */
    private fun toast() = (ShadowToast.getLatestToast()?.view as? TextView)?.text?.toString()

    private fun peerSaw(text: String) = frames.any { it.contains(text) }

    /** Bob opens the room the way ChatRoomActivity.load does, and the room screen comes up. */
    private fun enter(roomId: String, password: String? = null): Activity = open(
        Intent(RuntimeEnvironment.getApplication(), ChatRoomActivity::class.java)
            .putExtra(RoomConstants.ROOM_KEY_ROOM_ID, roomId)
            .putExtra(RoomConstants.ROOM_KEY_ROOM_PASSWORD, ""), password)

    /**
     * Builds the room's first screen, then polls until it starts the next one; each round, if a
     * password was given and a password dialog is showing, the password is typed and committed.
     */
    private fun open(intent: Intent, password: String? = null): Activity {
        Robolectric.buildActivity(ChatRoomActivity::class.java, intent).setup()
        val app = shadowOf(RuntimeEnvironment.getApplication())
        var next: Intent? = null
        idleUntil("the room screen is opened") {
            if (password != null) ShadowDialog.getLatestDialog()?.let { dialog ->
                if (dialog is RoomInfoPasswordDialog && dialog.isShowing) {
                    dialog.findViewById<NumberInputView>(R.id.main_niv)!!.setText(password)
                    dialog.findViewById<View>(R.id.password_tv_commit)!!.performClick()
                }
            }
            next = app.nextStartedActivity
            next != null
        }
        // The intent the first screen started is used to build the detail screen, since
        // Robolectric only records started intents.
        return Robolectric.buildActivity(ChatRoomDetailActivity::class.java, next).setup().get()
    }

    private fun seats(activity: Activity) = activity.findViewById<RecyclerView>(R.id.chat_room_seat_list)

    /** Who the server has on the seat of room 1001 (null: free). */
    private fun seatUser(position: Int): Int? {
        // data.seatList is indexed by the 0-based seat position, so seat 1 on screen is position
        // 0.
        val seat = JsonParser().parse(get("/room/room/rolelist?roomid=1001")).asJsonObject
            .getAsJsonObject("data").getAsJsonArray("seatList")[position].asJsonObject
        return if (seat.get("user").isJsonNull) null else seat.getAsJsonObject("user").get("userid").asInt
    }

    /** Whether the server has the user in the room. */
    private fun inRoom(roomId: String, userid: Int) =
        get("/room/room/online?roomid=$roomId").contains("\"userid\":$userid,")

    private fun clickSeat(activity: Activity, position: Int) {
        val list = seats(activity)
        // The list is given a size and laid out first, because a RecyclerView binds its rows only
        // in a layout pass, so without it findViewHolderForAdapterPosition would return null.
        list.measure(1080, 1920); list.layout(0, 0, 1080, 1920)
        list.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<View>(R.id.item_chatroom_seat_iv).performClick()
    }

    @Test
    fun takeASeatAndLeave() {
        alicePeer()
        val activity = enter("1001")
        // Nine items means the room's seat list has been loaded and bound.
        idleUntil("the seats are shown") { seats(activity).adapter!!.itemCount == 9 }
        assertTrue(inRoom("1001", 10002))

        clickSeat(activity, 0)
        // The triple escapes match quotes escaped once, as in a message carried as a JSON string
        // inside the frame.
        idleUntil("alice sees bob take seat 1") { peerSaw("\\\"action\\\":\\\"upMic\\\"") }
        assertEquals(10002, seatUser(0))

        activity.onBackPressed()
        // The right button of the leave dialog confirms leaving; theFloatWindowBringsTheUserBack
        // uses the left one to stay.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.base_dialog_common_right)!!.performClick()
        idleUntil("bob left the room") { !inRoom("1001", 10002) }
        assertEquals(null, seatUser(0))
        assertTrue(activity.isFinishing)
        assertEquals(0L, service.get().joinRoomTime) // the heartbeat stopped
    }

    /** A tap on the room in the Rooms tab (ChatRoomActivity.load): the room's first screen is started. */
    private fun tap(roomId: String): Intent {
        // Starts the first screen from the application context; the helper returns the recorded
        // intent instead of building a screen.
        ChatRoomActivity.load(roomId)
        var next: Intent? = null
        idleUntil("the room is opened") { next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity; next != null }
        return next!!
    }

    @Test
    fun aWrongRoomPasswordKeepsTheUserOutAndIsAskedAgain() {
        // The app's user becomes 10001 for this test, both in the stored token and in
        // MessageCenter.
        SPManager.setAccessToken("tok-10001")
        MessageCenter.init(RuntimeEnvironment.getApplication(), SyUserBean().apply { userid = 10001 })
        val activity = open(tap("1002"), password = "4321")
        idleUntil("the room screen closes") { activity.isFinishing }
        assertEquals("房间密码错误 / wrong room password", toast())
        assertFalse(inRoom("1002", 10001))

        // Remembered so the wait below needs a newly shown password dialog, not the refused one
        // still on record.
        val refused = ShadowDialog.getLatestDialog()
        // Built directly, not through open, so nothing is typed into the new dialog.
        Robolectric.buildActivity(ChatRoomActivity::class.java, tap("1002")).setup()
        idleUntil("the password is asked again") { ShadowDialog.getLatestDialog().let { it !== refused && it is RoomInfoPasswordDialog && it.isShowing } }
    }

    @Test
    fun aTakenSeatCannotBeTaken() {
        alicePeer()
        val activity = enter("1001")
        idleUntil("the seats are shown") { seats(activity).adapter!!.itemCount == 9 }
        get("/room/mic/action?roomid=1001&userid=10001&action=23&position=2&accesstoken=tok-10001")
        clickSeat(activity, 2) // the screen has not heard of it yet
        idleUntil("the refusal is shown") { toast() == "麦位已被占用 / the seat is taken" }
        // The refused click must not have changed the server's seat.
        assertEquals(10001, seatUser(2))
    }

    @Test
    fun aChatFromTheRoomsMessagesIsSentAndListed() {
        val activity = enter("1001") as android.support.v4.app.FragmentActivity
        activity.findViewById<View>(R.id.chat_room_im).performClick()
        val im = activity.findViewById<View>(R.id.chat_room_im_container)
        // The empty-list tip shows once the room's conversation list has loaded with no rows.
        idleUntil("the room's conversations are shown") { im.findViewById<View>(R.id.empty_tips_tv)?.visibility == View.VISIBLE }

        // what a conversation row (or a user's card) posts: the chat with Alice opens over the room
        org.greenrobot.eventbus.EventBus.getDefault().post(com.draretec.voice.baselib.bean.OpenChatFragmentEvent(emId = "em10001",
            syUserBean = SyUserBean().apply { userid = 10001; username = "Alice"; em_username = "em10001" }))
        idleUntil("the chat is shown") { im.findViewById<View>(R.id.im_et_input_edit_view)?.isShown == true }
        im.findViewById<android.widget.EditText>(R.id.im_et_input_edit_view).setText("hi from the room")
        im.findViewById<View>(R.id.im_tv_input_send).performClick()
        val chat = EMClient.getInstance().chatManager()
        // Waits for the IM client to mark the last message of that conversation as sent, not only
        // queued.
        idleUntil("sent") { chat.getConversation("em10001")?.lastMessage?.status() == com.hyphenate.chat.EMMessage.Status.SUCCESS }

        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1)) // the title drops clicks within 500 ms
        im.findViewById<View>(R.id.chat_room_chat_root).findViewById<View>(R.id.left_layout).performClick() // back to the list
        val rows = im.findViewById<RecyclerView>(R.id.list)
        // Exactly one row: the conversation created by the message just sent.
        idleUntil("Alice's conversation listed") { rows.isShown && rows.adapter!!.itemCount == 1 }
    }

    private fun messages(activity: Activity): List<String> {
        val list = activity.findViewById<RecyclerView>(R.id.chat_room_message_list)
        // Laid out so the visible rows exist as children; only those rows are read, and rows
        // without a message text view are skipped.
        list.measure(1080, 1920); list.layout(0, 0, 1080, 1920)
        return (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<TextView>(R.id.item_chatroom_msg_message)?.text?.toString() }
    }

    /** Bob types in the room's input bar (danmaku: its danmaku switch on, the first kind) and sends. */
    private fun say(activity: Activity, text: String, danmaku: Boolean = false) {
        // Opens the input bar; the danmaku switch is clicked only when asked, and the text is sent
        // with the send button.
        activity.findViewById<View>(R.id.chat_room_input).performClick()
        if (danmaku) activity.findViewById<View>(R.id.input_toggle_btn).performClick()
        activity.findViewById<android.widget.EditText>(R.id.input_layout_et).setText(text)
        activity.findViewById<View>(R.id.input_layout_btn_send).performClick()
    }

    @Test
    fun aTextMessageIsListedAtOnceAndReachesTheOthers() {
        alicePeer()
        val activity = enter("1001")
        idleUntil("the seats are shown") { seats(activity).adapter!!.itemCount == 9 }
        // first Alice to Bob: the app's one socket reconnects (with a backoff) to this test's server,
        // and a frame sent before it is open is dropped, as a real socket does while it reconnects
        val msg = """{\"action\":\"sendMessage\",\"user\":{\"userid\":10001,\"username\":\"Alice\"},\"msg\":{\"msg\":\"hi bob\"},\"channel\":\"1001\"}"""
        // Counts polling rounds: with tries % 50 == 0 the frame goes out on rounds 0, 50, 100 and
        // so on, about once a second given the 20 ms sleep plus looper time.
        var tries = 0
        idleUntil("bob sees alice's message") {
            // The room message is itself escaped JSON, carried as the string value of msg.
            if (tries++ % 50 == 0) peer!!.send("""{"action":"1002","channel":"1001","msg":"$msg"}""")
            messages(activity).any { it.contains("hi bob") }
        }

        say(activity, "hello everyone")
        idleUntil("alice got bob's message") { peerSaw("hello everyone") }
        idleUntil("bob's message is on his list") { messages(activity).any { it.contains("hello everyone") } }
    }

    /**
     * Read from the server's in-memory state directly, not over HTTP.
     */
    private fun gold(userid: Int) = server.state().property(userid, "gold")

    /** Bob in room 1001 with the input bar's danmaku kinds (the boot config turns its danmaku switch on). */
    private fun enterForDanmaku(): Activity {
        // The boot config must set the danmaku switch key to "1" before the room opens, or the
        // input bar offers no danmaku kinds.
        com.draretec.voice.common.boot.BootConfigLoader.loadBootConfig()
        idleUntil("the boot config is loaded") { SPManager.getKeyValue(SPManager.KEY_BOOT_CONFIG_DANMU) == "1" }
        val activity = enter("1001")
        idleUntil("the seats are shown") { seats(activity).adapter!!.itemCount == 9 }
        idleUntil("the danmaku kinds are loaded") {
            activity.findViewById<com.draretec.voice.input.lib.SyInputLayout>(R.id.chat_room_input_layout).getCurrentDanmaku() != null
        }
        return activity
    }

    @Test
    fun aDanmakuIsPaidAndCrossesTheOthersRoomScreen() {
        alicePeer()
        val activity = enterForDanmaku()
        say(activity, "fly bob", danmaku = true)
        idleUntil("alice's client gets bob's danmaku") { peerSaw("fly bob") }
        // The seeded 5000 less the 10 this danmaku kind is expected to cost.
        assertEquals(5000 - 10, gold(10002))

        // Alice's danmaku crosses Bob's room screen (resent until the app's socket is back)
        val crossing = mutableListOf<String?>()
        // Records each danmaku view as it is added, so a danmaku that has already crossed and been
        // removed is still counted.
        activity.findViewById<android.view.ViewGroup>(R.id.chat_room_global_danmaku).setOnHierarchyChangeListener(object : android.view.ViewGroup.OnHierarchyChangeListener {
            override fun onChildViewAdded(parent: View, child: View) {
                crossing.add((child as com.draretec.voice.voice.lib.danmaku.DanmakuView).danmaku?.msg?.msg)
            }

            override fun onChildViewRemoved(parent: View, child: View) {}
        })
        var tries = 0
        idleUntil("alice's danmaku crosses the room") {
            // Sent over HTTP every 50 rounds until the app's socket, reconnecting to this test's
            // server, delivers it.
            if (tries++ % 50 == 0) get("/room/danmaku/send?userid=10001&danmakuid=1&roomid=1001&word=fly%20alice&accesstoken=tok-10001")
            "fly alice" in crossing
        }
    }

    @Test
    fun aDanmakuWithTooFewCoinsIsRefused() {
        // Below the 10 charged in the paid case, so the send must be refused and the balance stay
        // at 5.
        server.state().setProperty(10002, "gold", 5)
        val activity = enterForDanmaku()
        say(activity, "no coins", danmaku = true)
        idleUntil("refused") { toast() == "余额不足 / balance too low" }
        assertEquals(5, gold(10002))
    }

    @Test
    fun aGrabLoadsTheRedPacketsAgain() {
        get("/sales/redbag/send?roomid=1001&nums=1&amount=10&accesstoken=tok-10001") // Alice's red packet of one share
        val activity = enter("1001")
        idleUntil("the seats are shown") { seats(activity).adapter!!.itemCount == 9 }
        activity.findViewById<View>(R.id.chat_room_get_red_pack).performClick()
        var list: RecyclerView? = null
        // Looked up on every round, because the panel's list may not exist until the click has
        // been handled.
        idleUntil("the grab list is shown") { list = activity.findViewById(R.id.chat_room_get_red_pack_view); list?.adapter?.itemCount == 1 }
        // Lays out the whole window so the panel's row gets a view holder that can be clicked.
        activity.window.decorView.let { it.measure(1080, 1920); it.layout(0, 0, 1080, 1920) }
        list!!.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.item_get_group_red_btn).performClick()
        idleUntil("the list is loaded again: none left, the panel hides") { !list!!.isShown }
        // The share of 10 sent by user 10001 is added to the seeded 5000.
        assertEquals(5000 + 10, gold(10002))
    }

    @Test
    fun theHostClosesTheRoom() {
        // Here the websocket peer is user 10002, and the app's user is switched to 10001, the
        // host.
        alicePeer(10002) // Bob is in the room; the app's user is Alice, its host
        SPManager.setAccessToken("tok-10001")
        MessageCenter.init(RuntimeEnvironment.getApplication(), SyUserBean().apply { userid = 10001; username = "Alice" })
        val activity = enter("1001")
        idleUntil("the seats are shown") { seats(activity).adapter!!.itemCount == 9 }
        activity.findViewById<View>(R.id.chat_room_more).performClick()
        // Close in the more panel, then the confirming right button of the dialog it opens.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.layout_chatroom_more_close)!!.performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.base_dialog_common_right)!!.performClick()
        idleUntil("bob is told") { peerSaw("channelClosed") }
        idleUntil("alice left") { activity.isFinishing }
        // After closing, the room info carries status 1, the member list no longer has 10002, and
        // a join by 10002 is answered with 5002.
        assertTrue(get("/room/room/info?roomid=1001").contains("\"status\":1"))
        assertFalse(inRoom("1001", 10002))
        assertTrue(get("/room/room/join?roomid=1001&userid=10002&accesstoken=tok-10002").contains("5002"))
    }

    @Test
    fun theRoomsNameIsSaved() {
        alicePeer(10002)
        SPManager.setAccessToken("tok-10001")
        val intent = Intent(RuntimeEnvironment.getApplication(), com.draretec.voice.voice.lib.ui.RoomInfoEditActivity::class.java)
            .putExtra(RoomConstants.ROOM_KEY_EDIT_TYPE, RoomConstants.ROOM_INFO_ADMIN) // as RoomInfoActivity opens it
            .putExtra(RoomConstants.ROOM_KEY_INTENT_BEAN, com.draretec.voice.baselib.bean.RoomBean(id = "1001", name = "Alice's room") as android.os.Parcelable)
        val activity = Robolectric.buildActivity(com.draretec.voice.voice.lib.ui.RoomInfoEditActivity::class.java, intent).setup().get()
        activity.findViewById<android.widget.EditText>(R.id.room_info_edittext).setText("Evening talk")
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1)) // the title drops clicks within 500 ms
        activity.findViewById<View>(R.id.right_layout).performClick()
        idleUntil("saved") { activity.isFinishing }
        assertTrue(get("/room/room/info?roomid=1001").contains("Evening talk"))
        // Drains every recorded start intent until none is left, then checks none opens the app's
        // notification settings.
        assertTrue(generateSequence { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }
                .none { it.action == android.provider.Settings.ACTION_APP_NOTIFICATION_SETTINGS }) // saving opens nothing else
        idleUntil("the others in the room reload it") { peerSaw("channelUpdate") }
    }

    @Test
    fun theFloatWindowBringsTheUserBack() {
        val activity = enter("1001")
        idleUntil("the seats are shown") { seats(activity).adapter!!.itemCount == 9 }
        activity.onBackPressed()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.base_dialog_common_left)!!.performClick() // stay in the room
        assertTrue(activity.isFinishing)

        // Another screen, used to check that the room's float ball is shown on it while the user
        // is still in the room.
        val elsewhere = Robolectric.buildActivity(com.draretec.voice.voice.lib.ui.SearchActivity::class.java).setup().get()
        val ball = elsewhere.findViewById<TextView>(R.id.floatball_room_name)
        assertTrue(inRoom("1001", 10002))
        (ball.parent as View).performClick()
        // Clicking the ball records a start of ChatRoomActivity, which open then carries on to the
        // detail screen.
        val back = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(ChatRoomActivity::class.java.name, back.component!!.className)
        val room = open(back)
        idleUntil("back in the room") { seats(room).adapter!!.itemCount == 9 }
    }

    /** The host's sign-in bridge (/voice/chatRoomLoginActivity): the host user's account is signed in. */
    private fun hostSignIn(hostUser: String): Activity {
        // Cleared so the bridge must sign in from the stored third-party user alone; it closes
        // itself when finished.
        SPManager.setAccessToken("")
        SPManager.setThirdUserInfo(hostUser)
        val intent = Intent(RuntimeEnvironment.getApplication(), com.draretec.voice.voice.lib.ui.ChatRoomLoginActivity::class.java)
            .putExtra(RoomConstants.ROOM_KEY_ROOM_FROM, "loginRequest")
        val activity = Robolectric.buildActivity(com.draretec.voice.voice.lib.ui.ChatRoomLoginActivity::class.java, intent).setup().get()
        idleUntil("the bridge closes") { activity.isFinishing }
        return activity
    }

    @Test
    fun theHostsUserIsSignedInByTheBridge() {
        hostSignIn("letv-10001")
        assertTrue(SPManager.getAccessToken().isNotEmpty())
        assertEquals("em10001", SPManager.getEMUserName())
    }

    @Test
    fun anUnboundHostUserIsSentToSignIn() {
        hostSignIn("letv-99999")
        // With no bound account no token is stored, and the sign-in screen is started instead.
        assertEquals("", SPManager.getAccessToken())
        val next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals("com.draretec.voice.mine.view.activity.LoginActivity", next.component!!.className)
    }
}
