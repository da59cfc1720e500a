/*
 * Shows the find tab's card stack in a bare FragmentActivity against a local ApiServer, and checks
 * what it shows and what it stores. open boots the server and the app libraries and stores the
 * token. It then adds the fragment with commitNow, so its view exists at once. ShadowMediaPlayer
 * gets a media info provider, so voice playback on a card sees a known 1000 ms duration. Tests
 * poll with waitFor and read the server's data through server.state().
 */
package com.draretec.voice.find

import android.app.Application
import android.os.Looper
import android.support.v4.app.FragmentActivity
import android.view.View
import android.widget.TextView
import com.draretec.voice.baselib.BaseApplication
import com.draretec.voice.baselib.RouterHelper
import com.draretec.voice.baselib.provider.SPManager
import com.draretec.voice.find.view.fragment.FindFriendFragment
import com.draretec.voice.server.ApiServer
import com.draretec.voice.server.ServerState
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer

/** The find tab (FindFriendFragment with its presenter, card adapter and card view) against stubs/server. */
@RunWith(RobolectricTestRunner::class)
class FindFriendFragmentTest {

    /**
     * A var, so a test can swap in a server built from its own seed before open starts it.
     */
    private var server = ApiServer()
    private lateinit var activity: FragmentActivity

    /** Signs in with [token] and shows the tab. */
    private fun open(token: String) {
        server.start(8866)
        val app = RuntimeEnvironment.getApplication() as Application
        BaseApplication.init(app, 0, false)
        RouterHelper.init(app)
        SPManager.setAccessToken(token)
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) }
        activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // Added to android.R.id.content with commitNow, so the fragment's views can be found as
        // soon as open returns.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, FindFriendFragment()).commitNow()
    }

    @After
    fun tearDown() {
        server.shutdown()
    }

    private fun view(id: Int): View = activity.findViewById(id)

    private fun text(id: Int) = (view(id) as TextView).text.toString()

    private fun waitFor(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            // Runs only the tasks already posted, without moving the looper clock.
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertTrue(condition())
    }

    @Test
    fun theTabShowsTheServersCardsAndNextMovesOn() {
        open("tok-10001")
        // The first card is Bob's. findViewById may return null before the stack is filled, hence
        // the safe call.
        waitFor { activity.findViewById<TextView>(R.id.tv_username)?.text == "Bob" }
        assertEquals("春风十里，不如你", text(R.id.tv_layric))
        assertEquals("磁性", text(R.id.tv_tag_1))
        // Next moves to the second card. Its user shows one tag only, so the second tag view is
        // hidden, while the voice icon is shown.
        view(R.id.find_friend_next).performClick()
        waitFor { text(R.id.tv_username) == "Admin" }
        assertEquals(View.GONE, view(R.id.tv_tag_2).visibility)
        assertEquals(View.VISIBLE, view(R.id.iv_voice).visibility)
    }

    @Test
    fun followIsStoredOnTheServer() {
        open("tok-10001")
        waitFor { activity.findViewById<TextView>(R.id.tv_username)?.text == "Bob" }
        // The first tap follows the shown card's user, 10002, and the second tap undoes it. Both
        // are checked on the server's stored follow list for 10001.
        view(R.id.iv_concern).performClick()
        waitFor { server.state().following(10001) == listOf(10002) }
        view(R.id.iv_concern).performClick()
        waitFor { server.state().following(10001).isEmpty() }
    }

    @Test
    fun withNoCardsTheEmptyTextShows() {
        // A seed holding only the signed-in user and the token open stores, so there is no card to
        // match.
        server = ApiServer(ServerState.fromSeed("""{"users":[{"userid":10001,"username":"Alice"}],
            "tokens":[{"token":"tok-10001","userid":10001,"expires_at":0}]}""".byteInputStream()))
        open("tok-10001")
        waitFor { view(R.id.find_friend_empty).visibility == View.VISIBLE }
        assertEquals("暂时没有可匹配的声音名片", text(R.id.find_friend_empty))
        // No card views are added to the stack when the list is empty.
        assertEquals(0, (view(R.id.find_friend_stack) as android.view.ViewGroup).childCount)
    }
}
