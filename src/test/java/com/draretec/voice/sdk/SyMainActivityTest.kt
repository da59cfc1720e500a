/*
 * Reaches SyMainActivity the way the app does, against ApiServer on port 8866: signIn fills the
 * LoginActivity form and captures the intent it starts, and start builds the main screen from that
 * intent. Robolectric records started activities but does not launch them, so nextStarted reads
 * that queue and the test builds each screen itself. Every main screen is kept in mains so
 * tearDown can take it down before resetting the stored session. Checks that something must not
 * happen use idle for a fixed time, because there is no event to wait for.
 */
package com.draretec.voice.sdk

import android.app.Application
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.chaychan.library.BottomBarLayout
import com.draretec.voice.baselib.BaseApplication
import com.draretec.voice.baselib.RouterHelper
import com.draretec.voice.baselib.provider.SPManager
import com.draretec.voice.baselib.widget.NoScrollViewPager
import com.draretec.voice.mine.view.activity.LoginActivity
import com.draretec.voice.server.ApiServer
import com.draretec.voice.voice.lib.constant.RoomConstants
import com.draretec.voice.voice.lib.ui.ChatRoomActivity
import com.draretec.voice.voice.lib.ui.fragment.ChatRoomLoginGiftFragment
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
import org.robolectric.android.controller.ActivityController

/**
 * The main screen (SyMainActivity) as the app reaches it: signed in on LoginActivity as 13800138000
 * (user 10001), against stubs/server: its five tabs, the Rooms tab's lists by room type, the login
 * gift, and deep links.
 */
@RunWith(RobolectricTestRunner::class)
class SyMainActivityTest {

    private val server = ApiServer()
    private lateinit var app: Application
    /**
     * Controllers of every main screen started in a test, all destroyed in tearDown.
     */
    private val mains = ArrayList<ActivityController<SyMainActivity>>()

    @Before
    fun setUp() {
        server.start(8866)
        app = RuntimeEnvironment.getApplication()
        BaseApplication.init(app, com.draretec.voice.client.SyApplication.CHANNEL, false)
        RouterHelper.init(app)
        // ARouter starts screens from the Application it was first initialised with (once per JVM)
        Class.forName("com.alibaba.android.arouter.launcher._ARouter").getDeclaredField("mContext")
                .apply { isAccessible = true }.set(null, app)
        // Each test starts signed out; either signIn or the test itself sets the token.
        SPManager.setAccessToken("")
    }

    @After
    fun tearDown() {
        // Takes every main screen through pause, stop and destroy, so none of them keeps working
        // into the next test.
        mains.forEach { it.pause().stop().destroy() }
        SPManager.setAccessToken("")
        SPManager.setEMUserName("")
        SPManager.setEMPwd("")
        // This field is static, so it would otherwise carry over into the next test.
        ChatRoomActivity.lastChannelID = null
        server.shutdown()
    }

    /**
     * Returns the condition's last value so callers can assert on it directly. Gives up after 10
     * s.
     */
    private fun waitFor(condition: () -> Boolean): Boolean {
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        return condition()
    }

    /**
     * Runs the main looper for a fixed time, for checks that something does not happen.
     */
    private fun idle(millis: Long) {
        val end = System.currentTimeMillis() + millis
        while (System.currentTimeMillis() < end) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    private fun nextStarted(): Intent? {
        var next: Intent? = null
        // nextStartedActivity removes the intent it returns, so the first one found is kept rather
        // than read again.
        waitFor { if (next == null) next = shadowOf(app).nextStartedActivity; next != null }
        return next
    }

    /** Signs in with the password as a person does; the screen it opens. */
    private fun signIn(): Intent {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        fun id(name: String) = app.resources.getIdentifier(name, "id", app.packageName)
        login.findViewById<View>(id("login_tv_switch")).performClick()
        login.findViewById<TextView>(id("login_et_mobile")).text = "13800138000"
        login.findViewById<TextView>(id("login_et_pwd")).text = "123456"
        login.findViewById<View>(id("login_btn_login")).performClick()
        // The !! fails the test if nothing is started within 10 s.
        return nextStarted()!!
    }

    /**
     * Added to mains before setup, so tearDown finds it.
     */
    private fun start(intent: Intent): SyMainActivity =
            Robolectric.buildActivity(SyMainActivity::class.java, intent).also { mains.add(it) }.setup().get()

    /**
     * Walks the views depth first and collects each TextView's text in layout order into one list
     * shared through the recursion.
     */
    private fun texts(view: View, out: MutableList<String> = ArrayList()): List<String> {
        if (view is TextView) out.add(view.text.toString())
        if (view is ViewGroup) for (i in 0 until view.childCount) texts(view.getChildAt(i), out)
        return out
    }

    private fun giftShown(main: SyMainActivity) =
            main.supportFragmentManager.fragments.any { it is ChatRoomLoginGiftFragment && it.isAdded }

    @Test
    fun afterSignInTheMainScreenShowsFiveTabsAndTheRoomsOfEachType() {
        val intent = signIn()
        assertEquals(SyMainActivity::class.java.name, intent.component!!.className)
        val main = start(intent)
        val bar = main.findViewById<BottomBarLayout>(com.draretec.voice.client.R.id.main_nav)
        // The first text of each bar child is its tab's label, and the labels are compared in
        // order.
        assertEquals(listOf("房间", "发现", "广场", "消息", "我的"), (0 until bar.childCount).map { texts(bar.getChildAt(it)).first() })
        assertEquals(5, main.findViewById<NoScrollViewPager>(com.draretec.voice.client.R.id.main_viewpager).adapter!!.count)

        // the Rooms tab: the server's room types as tabs, each listing that type's rooms
        val rooms = main.window.decorView
        assertTrue(waitFor { texts(rooms).contains("语音房") })
        // Looked up again on each poll, because the list only exists once the Rooms tab's page is
        // built; until then it is null.
        fun list() = rooms.findViewById<RecyclerView>(com.draretec.voice.voice.lib.R.id.room_list_recyclerview)
        assertTrue(waitFor { list()?.let { texts(it).containsAll(listOf("Alice的语音房", "Bob的私密房")) } == true })

        // the login gift came over the main screen, once: a second start has none to give
        assertTrue(waitFor { giftShown(main) })
        // The server records the gift as given for 10001, so a later start must not show it again.
        assertTrue(waitFor { server.state().property(10001, "bee_firstlogin") == 1 })
        val again = start(Intent(app, SyMainActivity::class.java))
        // There is nothing to wait for, so the test idles for 1.5 s and then checks that the gift
        // is absent.
        idle(1500)
        assertTrue(!giftShown(again))
    }

    @Test
    fun aDeepLinkWithAction2OpensThatRoom() {
        SPManager.setAccessToken("tok-10001")
        start(Intent(Intent.ACTION_VIEW, Uri.parse("draretecvoice://main?action=2&roomid=1002")).setClass(app, SyMainActivity::class.java))
        val room = nextStarted()!!
        assertEquals(ChatRoomActivity::class.java.name, room.component!!.className)
        // The link's roomid query parameter is passed on as the room extra.
        assertEquals("1002", room.getStringExtra(RoomConstants.ROOM_KEY_ROOM_ID))
    }

    @Test
    fun aDeepLinkWithoutARoomOpensNothing() {
        SPManager.setAccessToken("tok-10001")
        start(Intent(Intent.ACTION_VIEW, Uri.parse("draretecvoice://main?action=2")).setClass(app, SyMainActivity::class.java))
        idle(1500)
        // After 1.5 s of running, no activity has been started.
        assertNull(shadowOf(app).nextStartedActivity)
    }
}
