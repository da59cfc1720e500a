/*
 * Drives the chat room's panels end to end (gifts, gift counts, top-up, the boss seat, music, red
 * packets and the honey game) against a local ApiServer, with Bob logged in both by token and on
 * IM. setUp starts the server, initialises the app, the router, the message centre and the IM
 * login, then creates ChatRoomService and registers an EventBus listener. tearDown undoes all of
 * this. Room tests first call alicePeer so that Alice is seated and listening, then enter, which
 * follows ChatRoomActivity into ChatRoomDetailActivity. Balances and records are read straight
 * from server.state() or its HTTP endpoints, while idleUntil keeps running the main looper until
 * background work lands.
 */
package com.draretec.voice.voice

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Looper
import android.app.AlertDialog
import android.content.DialogInterface
import android.widget.EditText
import android.widget.TextView
import com.google.gson.JsonParser
import com.melvetro.android.gameLib.dialog.BeeGameDialog
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import android.support.v4.app.FragmentActivity
import android.support.v7.widget.RecyclerView
import android.view.View
import com.draretec.voice.baselib.BaseApplication
import com.draretec.voice.baselib.RouterHelper
import com.draretec.voice.baselib.bean.SyUserBean
import com.draretec.voice.baselib.bean.TopUpEvent
import com.draretec.voice.baselib.provider.SPManager
import com.draretec.voice.message.center.lib.MessageCenter
import com.draretec.voice.server.ApiServer
import com.draretec.voice.voice.lib.R
import com.draretec.voice.voice.lib.constant.RoomConstants
import com.draretec.voice.voice.lib.service.ChatRoomService
import com.draretec.voice.voice.lib.ui.ChatRoomActivity
import com.draretec.voice.voice.lib.ui.ChatRoomDetailActivity
import com.draretec.voice.voice.lib.ui.fragment.ChatRoomGiftFragment
import com.draretec.voice.voice.lib.utils.MessageHelper
import okhttp3.OkHttpClient
import com.hyphenate.chat.EMClient
import com.draretec.voice.im.utils.MessageContentFormatter
import okhttp3.Request
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import java.time.Duration
import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.provider.MediaStore
import android.view.ViewGroup
import com.alibaba.android.arouter.launcher.ARouter
import com.draretec.voice.baselib.base.BaseFragmentActivity
import com.draretec.voice.mine.view.fragment.SyTopUpHalfFragment
import com.draretec.voice.voice.lib.ui.ChatRoomMusicActivity
import com.draretec.voice.voice.lib.ui.fragment.ChatRoomBossSeatFragment
import com.draretec.voice.voice.lib.ui.fragment.ChatRoomMusicLocalFragment
import com.draretec.voice.voice.lib.utils.MusicManager
import com.draretec.voice.voice.lib.widget.RoomBossSeatLayout
import org.robolectric.shadows.ShadowContentResolver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowDialog
import java.util.concurrent.LinkedBlockingQueue

/**
 * The room's panels, opened from the room screen (ChatRoomActivity -> ChatRoomDetailActivity) as Bob
 * (10002) in Alice's room 1001; Alice (10001) sits on seat 3 and listens on the server's websocket.
 */
@RunWith(RobolectricTestRunner::class)
class RoomPanelsTest {

    private val server = ApiServer()
    private val http = OkHttpClient()
    /**
     * Created in setUp and destroyed in tearDown, so the lateinit is always set by the time
     * tearDown reads it.
     */
    private lateinit var service: ServiceController<ChatRoomService>
    /**
     * Stays null in tests that never call alicePeer, which is why tearDown cancels it with a safe
     * call.
     */
    private var peer: WebSocket? = null
    /**
     * Filled on OkHttp's socket thread and read from the test thread, which is why a thread-safe
     * queue is used.
     */
    private val frames = LinkedBlockingQueue<String>()
    private val topUps = mutableListOf<TopUpEvent>()
    private val topUpListener = object {
        @Subscribe
        fun onTopUp(event: TopUpEvent) {
            topUps.add(event)
        }
    }

    @Before
    fun setUp() {
        server.start(8866)
        val app = RuntimeEnvironment.getApplication() as Application
        BaseApplication.init(app, 0, false)
        RouterHelper.init(app)
        SPManager.setAccessToken("tok-10002")
        MessageCenter.init(app, SyUserBean().apply { userid = 10002; username = "Bob" })
        SPManager.setEMUserName("em10002")
        SPManager.setEMPwd("empwd10002")
        MessageContentFormatter.login()
        // Login finishes asynchronously. The wait ends once EMClient's current user equals the IM
        // name stored two lines above.
        idleUntil("IM login") { EMClient.getInstance().currentUser == "em10002" }
        // Only create() is called: the service exists for the room screens but receives no start
        // command here.
        service = Robolectric.buildService(ChatRoomService::class.java).create()
        EventBus.getDefault().register(topUpListener)
    }

    @After
    fun tearDown() {
        // The try/finally makes sure the server is shut down even if an earlier cleanup step
        // throws, before the next setUp starts a server on the same port.
        try {
            EventBus.getDefault().unregister(topUpListener)
            // Clears the property that theMusicScreenPlaysPickedLocalFiles sets, so it does not
            // leak into later tests.
            System.clearProperty("agora.mixing.ms")
            MusicManager.clear()
            peer?.cancel()
            service.destroy()
            MessageCenter.destroy()
            MessageHelper.clear()
            MessageContentFormatter.logout()
            // This field is static, so without this reset it would carry over into the next test's
            // room.
            ChatRoomActivity.lastChannelID = null
            SPManager.clearUserFile()
        } finally {
            server.shutdown()
        }
    }

    /**
     * The condition is checked first, so a condition that already holds costs no sleep. On each
     * round that fails, the test fails with "timed out: <what>" once 15 s have passed. Otherwise
     * it sleeps 20 ms so background threads can progress, and runs the main-looper tasks they
     * posted.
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
     * A blocking GET against the local server. It returns the raw response body; the !! throws if
     * the response has none.
     */
    private fun get(path: String): String =
        http.newCall(Request.Builder().url("http://127.0.0.1:8866$path").build()).execute().body()!!.string()

    /**
     * Reads the balance from the server's state in memory, not over HTTP, so no token is needed.
     */
    private fun gold(userid: Int) = server.state().property(userid, "gold")

    /** Alice in room 1001 on seat 3, listening to its channel. */
    private fun alicePeer() {
        get("/room/room/join?roomid=1001&userid=10001&accesstoken=tok-10001")
        get("/room/mic/action?roomid=1001&userid=10001&action=23&position=2&accesstoken=tok-10001")
        // Alice joins room 1001 and takes the mic at position 2. That position is index 2 in the
        // seat list, the entry enter waits on. She then opens her own websocket, and every text
        // frame it receives is queued in frames.
        peer = http.newWebSocket(Request.Builder().url("ws://127.0.0.1:8866/ws").build(), object : WebSocketListener() {
            override fun onMessage(webSocket: WebSocket, text: String) {
                frames.add(text)
            }
        })
        // The identify frame is sent before the channel join, the order this exchange uses.
        peer!!.send("""{"action":"3000","uid":10001,"token":"xl-10001-1001"}""")
        peer!!.send("""{"action":"2001","channel":"1001"}""")
        // Any queued frame containing the quoted "2001" counts as the join being acknowledged.
        idleUntil("alice joined the channel") { frames.any { it.contains("\"2001\"") } }
    }


    /** Bob opens room 1001 the way ChatRoomActivity.load does; the room screen comes up with its seats. */
    private fun enter(): Activity {
        // ChatRoomActivity does not show the room itself; it starts another activity. Robolectric
        // only records that start, so the test polls nextStartedActivity and builds
        // ChatRoomDetailActivity from the recorded intent itself.
        val intent = Intent(RuntimeEnvironment.getApplication(), ChatRoomActivity::class.java)
            .putExtra(RoomConstants.ROOM_KEY_ROOM_ID, "1001")
            .putExtra(RoomConstants.ROOM_KEY_ROOM_PASSWORD, "")
        Robolectric.buildActivity(ChatRoomActivity::class.java, intent).setup()
        val app = shadowOf(RuntimeEnvironment.getApplication())
        var next: Intent? = null
        idleUntil("the room screen is opened") {
            next = app.nextStartedActivity
            next != null
        }
        val activity = Robolectric.buildActivity(ChatRoomDetailActivity::class.java, next).setup().get()
        val seats = activity.findViewById<RecyclerView>(R.id.chat_room_seat_list)
        // Ready means nine seats are listed and index 2 (Alice's mic position 2) holds a user.
        // Both conditions are needed because the list can appear before the seat data arrives.
        idleUntil("alice is on her seat") { seats.adapter!!.itemCount == 9 && (seats.adapter as com.draretec.voice.voice.lib.adapter.ChatRoomSeatAdapter).data[2].user != null }
        return activity
    }

    /**
     * Lays the view tree out at a fixed 1080x1920. Until a RecyclerView has been laid out it has
     * no view holders, and findViewHolderForAdapterPosition returns null.
     */
    private fun layout(view: View) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, 1080, 1920)
    }

    /** Opens the gift panel and picks the gift at position (Alice, the one seated user, is the receiver). */
    private fun pickGift(activity: Activity, position: Int): ChatRoomGiftFragment {
        // The gift panel is found one level down, among the child fragments of the activity's
        // top-level fragments.
        activity.findViewById<View>(R.id.chat_room_gift).performClick()
        var panel: ChatRoomGiftFragment? = null
        idleUntil("the gift panel is shown") {
            panel = (activity as FragmentActivity).supportFragmentManager.fragments
                .flatMap { it.childFragmentManager.fragments }.filterIsInstance<ChatRoomGiftFragment>().firstOrNull()
            panel?.view != null
        }
        var gifts: RecyclerView? = null
        idleUntil("the gifts are shown") {
            gifts = panel!!.view?.findViewById(R.id.chat_room_gift_review_gifts)
            // The elvis operator binds tighter than >, so this reads (itemCount ?: 0) > position.
            // For example, position 1 needs at least two gifts listed.
            gifts?.adapter?.itemCount ?: 0 > position
        }
        layout(activity.window.decorView)
        gifts!!.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        // The panel has two send buttons and shows one or the other. The wait ends when either is
        // shown and enabled.
        val send = listOf(R.id.chat_room_gift_btn_send, R.id.chat_room_gift_btn_number_send).map { panel!!.view!!.findViewById<View>(it) }
        idleUntil("the send button is enabled") { send.any { it.isShown && it.isEnabled } }
        return panel!!
    }

    /** Picks the gift at position and sends one with the send button shown (the count's one for a gift sent in counts). */
    private fun sendGift(activity: Activity, position: Int): ChatRoomGiftFragment {
        val panel = pickGift(activity, position)
        // first { it.isShown } would throw if neither button were shown, but pickGift has already
        // waited for one.
        listOf(R.id.chat_room_gift_btn_send, R.id.chat_room_gift_btn_number_send).map { panel.view!!.findViewById<View>(it) }
            .first { it.isShown }.performClick()
        return panel
    }

    @Test
    fun aGiftTakesCoinsAndRanksTheReceiver() {
        alicePeer()
        val activity = enter()
        sendGift(activity, 1) // 爱心, 10 coins
        // Bob starts with 5000 on the server, so one 10-coin gift leaves 5000 − 10 = 4990.
        idleUntil("the gift is paid") { gold(10002) == 4990 }
        // The room's daily gift board, read with Alice's token, should list her userid as receiver
        // with a sum of 10.
        assertTrue(get("/sales/gift/top/room?rid=1001&range=today&accesstoken=tok-10001").contains("\"userid\":10001"))
        assertTrue(get("/sales/gift/top/room?rid=1001&range=today&accesstoken=tok-10001").contains("\"sum\":10"))
    }

    @Test
    fun aGiftSentInACountOfTenTakesTenTimesItsPrice() {
        alicePeer()
        val panel = pickGift(enter(), 1) // 爱心, 10 coins
        // Opens the gift-count picker, which the app shows as a popup window. The test then finds
        // it through the shadow's latestPopupWindow.
        panel.view!!.findViewById<View>(R.id.chat_room_gift_number).performClick()
        val counts = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView
            .findViewById<RecyclerView>(R.id.gift_number_recycler_view)
        layout(counts)
        counts.findViewHolderForAdapterPosition(1)!!.itemView.performClick() // 10 十全十美
        panel.view!!.findViewById<View>(R.id.chat_room_gift_btn_number_send).performClick()
        // Ten of the 10-coin gift: 5000 − 10 × 10 = 4900.
        idleUntil("ten are paid") { gold(10002) == 4900 }
    }

    @Test
    fun tooFewCoinsOpenTheHalfTopUp() {
        // Five coins is less than the 10-coin price, so sending has to be refused.
        server.state().setProperty(10002, "gold", 5)
        alicePeer()
        val activity = enter()
        sendGift(activity, 1)
        idleUntil("the top-up is offered") { ShadowDialog.getLatestDialog()?.isShowing == true }
        // Presses the dialog's right-hand button to accept the top-up offer.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.base_dialog_common_right)!!.performClick()
        idleUntil("the half top-up is asked for") { topUps.isNotEmpty() }
        idleUntil("the half top-up opens over the room") { roomPanels(activity).any { it is SyTopUpHalfFragment } }
        // Nothing was charged and no gift was recorded: the balance is still 5 and the server's
        // gift records are empty.
        assertEquals(5, gold(10002))
        assertTrue(server.state().giftRecords().isEmpty())
    }

    /**
     * Looks one level deep only: the child fragments of each top-level fragment.
     */
    private fun roomPanels(activity: Activity) =
        (activity as FragmentActivity).supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }

    @Test
    fun aBigGiftTakesTheBossSeat() {
        alicePeer()
        val activity = enter()
        // The same seat view is used again later, to click it a second time and to read its data.
        val seat = activity.findViewById<RoomBossSeatLayout>(R.id.chat_room_boss_seat)
        seat.performClick()
        var panel: ChatRoomBossSeatFragment? = null
        idleUntil("the empty boss seat is shown") {
            panel = roomPanels(activity).filterIsInstance<ChatRoomBossSeatFragment>().firstOrNull()
            panel?.view != null
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) // past ActionGuard's double-tap window
        panel!!.view!!.findViewById<View>(R.id.chat_room_boss_seat_empty_i_want).performClick()
        idleUntil("taking the seat opens the gifts") { roomPanels(activity).any { it is ChatRoomGiftFragment } }
        sendGift(activity, 2) // 跑车, 520 coins: the boss line
        // The 520-coin gift: 5000 − 520 = 4480.
        idleUntil("the gift is paid") { gold(10002) == 4480 }
        // The seat's own data must show Bob's userid before clicking again, so that the reopened
        // panel has his details to show.
        idleUntil("bob holds the boss seat") { seat.getData()?.userinfo?.userid == 10002 }
        seat.performClick()
        idleUntil("the boss seat shows bob") {
            panel!!.view!!.findViewById<TextView>(R.id.chat_room_boss_seat_name).text.toString() == "Bob"
        }
    }

    @Test
    fun theMusicScreenPlaysPickedLocalFiles() {
        // Set before anything plays; tearDown clears it.
        System.setProperty("agora.mixing.ms", "300")
        // Two audio files, with ids "1" and "2", are offered to the local picker.
        mediaStore("1" to "Song A", "2" to "Song B")
        val app = RuntimeEnvironment.getApplication()
        // Navigates from the application context. The activity start is only recorded, so the next
        // line builds the music screen from that intent.
        ARouter.getInstance().build("/voice/musicActivity").navigation(app)
        val screen = Robolectric.buildActivity(ChatRoomMusicActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        val music = screen.get()
        music.findViewById<View>(R.id.chat_room_music_add).performClick()
        // The local-file picker comes up as a BaseFragmentActivity, built from the intent recorded
        // when the add button was pressed.
        val local = Robolectric.buildActivity(BaseFragmentActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        val files = panelList(local, R.id.chat_room_music_local_recyclerview)
        assertEquals(2, files.adapter!!.itemCount)
        // Both files are picked before the confirm button is pressed.
        files.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        files.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        local.findViewById<View>(R.id.chat_room_music_local_btn).performClick()
        // The picker finishing is taken as the sign that the picks were saved.
        idleUntil("the picked files are saved") { local.isFinishing }

        // The music screen goes through onPause and onResume before its saved list is read.
        screen.pause().resume()
        val saved = panelList(music, R.id.chat_room_music_recyclerview)
        saved.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.item_chatroom_music_layout_content).performClick()
        // Clicking the first saved song should start it; a positive duration in MessageCenter is
        // taken as the mix having started.
        idleUntil("the engine mixes song A") { MessageCenter.getDuration() > 0 }
        // Song B becoming current shows the player moved on by itself once song A ended.
        idleUntil("song A played out and song B follows") { MusicManager.getCurrent()?.file?.title == "Song B" }
    }

    @Test
    fun noLocalAudioFilesShowsEmpty() {
        // No files at all, so the picker has nothing to list.
        mediaStore()
        val local = Robolectric.buildActivity(BaseFragmentActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), BaseFragmentActivity::class.java)
                .putExtra(BaseFragmentActivity.EXTRA_FRAGMENT_NAME, ChatRoomMusicLocalFragment::class.java.name)).setup().get()
        idleUntil("the empty list is told") { (local.window.decorView as ViewGroup).hasText("数据为空") }
    }

    /**
     * Searches depth-first through all descendants for a TextView whose text equals the given
     * string exactly.
     */
    private fun ViewGroup.hasText(text: String): Boolean = (0 until childCount).any {
        val child = getChildAt(it)
        (child is TextView && child.text.toString() == text) || (child is ViewGroup && child.hasText(text))
    }

    /** The device's media store: audio files (id to title), by Alice, at made-up paths. */
    private fun mediaStore(vararg files: Pair<String, String>) {
        // Every query returns all the given files, whatever the uri, selection or sort. The
        // columns are taken from the projection, so the app must ask for exactly eight columns in
        // this order, or MatrixCursor.addRow throws because the row length differs.
        val provider = object : ContentProvider() {
            override fun onCreate() = true
            override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?): Cursor =
                MatrixCursor(projection).apply {
                    files.forEach { (id, title) -> addRow(arrayOf(id, "$title.mp3", title, "Alice", "/sdcard/Music/$title.mp3", 5242880, 180000, "audio/mpeg")) }
                }
            override fun getType(uri: Uri): String? = null
            override fun insert(uri: Uri, values: ContentValues?): Uri? = null
            override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
            override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
        }
        // Registered under MediaStore's authority, so the app's media-store queries through the
        // content resolver reach this provider.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, provider)
    }

    /**
     * Waits until the list has at least one item, then lays out the whole window so its view
     * holders exist.
     */
    private fun panelList(activity: Activity, id: Int): RecyclerView {
        var list: RecyclerView? = null
        idleUntil("the panel's list is shown") {
            list = activity.findViewById(id)
            list?.adapter?.itemCount ?: 0 > 0
        }
        layout(activity.window.decorView)
        return list!!
    }

    @Test
    fun aRedPacketIsGrabbedOncePerUserAndItsCoinsAddUp() {
        alicePeer()
        val activity = enter()
        activity.findViewById<View>(R.id.chat_room_red_pack).performClick()
        idleUntil("the red packet screen is shown") { activity.findViewById<View>(R.id.chat_room_send_red_transfer) != null }
        // 100 coins split into 2 packets.
        activity.findViewById<EditText>(R.id.chat_room_send_red_input_money).setText("100")
        activity.findViewById<EditText>(R.id.chat_room_send_red_input_packet).setText("2")
        activity.findViewById<View>(R.id.chat_room_send_red_transfer).performClick()
        (ShadowAlertDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Sending the packet takes the whole amount: 5000 − 100 = 4900.
        idleUntil("the red packet is paid") { gold(10002) == 4900 }

        // Alice's grab goes straight to the server with her token; code 0 means it succeeded.
        assertTrue(get("/sales/redbag/record?roomid=1001&redbag_id=1&accesstoken=tok-10001").contains("\"code\":0"))
        activity.findViewById<View>(R.id.chat_room_get_red_pack).performClick()
        panelList(activity, R.id.chat_room_get_red_pack_view).findViewHolderForAdapterPosition(0)!!
            .itemView.findViewById<View>(R.id.item_get_group_red_btn).performClick()
        idleUntil("bob took his share") { gold(10002) > 4900 }
        // The two shares must add up to the packet. For example, if Bob got 37 he has 4937 and
        // Alice has 1063, and 37 + (1063 − 1000) = 100. Alice starts at 1000.
        assertEquals(100, gold(10002) - 4900 + gold(10001) - 1000)
        // each user grabs once
        assertTrue(get("/sales/redbag/record?roomid=1001&redbag_id=1&accesstoken=tok-10001").contains("\"code\":4006"))
    }

    /**
     * Opens the bee game from the room and presses its start button. The game dialog is returned
     * so callers can read its balance or compare it with later dialogs.
     */
    private fun startHoney(activity: Activity): BeeGameDialog {
        activity.findViewById<View>(R.id.chat_room_bee_game).performClick()
        val dialog = ShadowDialog.getLatestDialog() as BeeGameDialog
        dialog.findViewById<View>(com.melvetro.android.gameLib.R.id.beegame_startgame_btn)!!.performClick()
        return dialog
    }

    @Test
    fun theHoneyGameTakesAndPaysCoins() {
        alicePeer()
        val dialog = startHoney(enter()) // one bee at the copper bucket: 10 coins
        val prizes = "/sales/game/honey/list?roomid=1001&pagenum=1&pagesize=20&accesstoken=tok-10002"
        idleUntil("the prize is recorded") { get(prizes).contains("giftid") }
        // Adds up the price of every prize listed for Bob in the room.
        val won = JsonParser().parse(get(prizes)).asJsonObject.getAsJsonObject("data").getAsJsonArray("list")
            .sumOf { it.asJsonObject.get("price").asInt }
        // The balance must equal 5000, minus the 10-coin stake, plus everything won.
        assertEquals(5000 - 10 + won, gold(10002))
        val balance = dialog.findViewById<TextView>(com.melvetro.android.gameLib.R.id.beegame_coin_remaincount)!!
        idleUntil("the new balance is shown") { balance.text.toString() == gold(10002).toString() }
    }

    @Test
    fun tooFewCoinsForHoneyOfferTheTopUp() {
        server.state().setProperty(10002, "gold", 5)
        alicePeer()
        val game = startHoney(enter())
        // A dialog other than the game appearing is taken as the top-up offer.
        idleUntil("the top-up is offered") { ShadowDialog.getLatestDialog() !== game }
        // With only 5 coins the game takes nothing.
        assertEquals(5, gold(10002))
    }
}
