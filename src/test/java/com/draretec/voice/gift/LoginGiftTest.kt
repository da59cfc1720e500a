/*
 * Checks that the login gift overlay grants its gift to user 10001 only once. The single test
 * boots a local ApiServer and the app libraries and stores the token. It gives a bare
 * FragmentActivity a FrameLayout with the CONTAINER id, so show has a place to add the fragment.
 * The first show lists the received gifts, and the server sets the user's first-login property.
 * Closing removes the fragment. A second show finds nothing to receive and removes itself, and the
 * property stays at 1.
 */
package com.draretec.voice.gift

import android.app.Application
import android.os.Looper
import android.support.v4.app.FragmentActivity
import android.support.v7.widget.RecyclerView
import android.widget.FrameLayout
import android.widget.TextView
import com.draretec.voice.baselib.BaseApplication
import com.draretec.voice.baselib.RouterHelper
import com.draretec.voice.baselib.provider.SPManager
import com.draretec.voice.sdk.LoginGiftCallbackImpl
import com.draretec.voice.server.ApiServer
import com.draretec.voice.voice.lib.R
import com.draretec.voice.voice.lib.adapter.LoginGiftsAdapter
import com.draretec.voice.voice.lib.ui.fragment.ChatRoomLoginGiftFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The login gift (ChatRoomLoginGiftFragment over the main screen, as SyMainActivity shows it) of user
 * 10001: received once (stubs/server), then the gift package shown.
 */
@RunWith(RobolectricTestRunner::class)
class LoginGiftTest {

    private val server = ApiServer()

    @After
    fun tearDown() {
        // Clears the token this test stored before the server stops.
        SPManager.setAccessToken("")
        server.shutdown()
    }

    /**
     * Unlike the other helpers, it does not assert after the timeout. Callers make their own
     * assertions.
     */
    private fun waitFor(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    private fun show(activity: FragmentActivity): ChatRoomLoginGiftFragment {
        // setup gets "-1" and a callback before the fragment is added. show makes a new instance
        // on every call, so the second call cannot reuse the first one's data.
        val fragment = ChatRoomLoginGiftFragment().apply { setup("-1", LoginGiftCallbackImpl()) }
        activity.supportFragmentManager.beginTransaction().add(CONTAINER, fragment).commitNow()
        return fragment
    }

    @Test
    fun theLoginGiftIsReceivedOnce() {
        server.start(8866)
        val app = RuntimeEnvironment.getApplication() as Application
        BaseApplication.init(app, 0, false)
        RouterHelper.init(app)
        SPManager.setAccessToken("tok-10001")
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        activity.setContentView(FrameLayout(activity).apply { id = CONTAINER })

        val first = show(activity)
        val list = first.view!!.findViewById<RecyclerView>(R.id.login_gift_list)
        // Two gifts are expected. Each is formatted as name, X and count to compare against the
        // expected list.
        waitFor { list.adapter!!.itemCount == 2 }
        val names = (list.adapter as LoginGiftsAdapter).data.map { "${it.name} X ${it.nums}" }
        assertEquals(listOf("玫瑰 X 10", "爱心 X 1"), names)
        // The property is 1 after the first receive and must still be 1 after the second show.
        assertEquals(1, server.state().property(10001, "bee_firstlogin"))
        // closing removes the overlay
        first.view!!.findViewById<TextView>(R.id.login_gift_close).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(first.isAdded)

        // a second time there is nothing to receive: it closes itself
        val second = show(activity)
        // The fragment removes itself once it learns there is nothing to receive, so this waits
        // for isAdded to turn false.
        waitFor { !second.isAdded }
        assertFalse(second.isAdded)
        assertEquals(1, server.state().property(10001, "bee_firstlogin"))
    }

    private companion object {
        /**
         * The id the test gives its container view, which show adds fragments into.
         */
        const val CONTAINER = 0x7f0a7001
    }
}
