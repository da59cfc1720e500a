/*
 * Opens RankListActivity under Robolectric against a local ApiServer, after seeding gifts straight
 * into the server's state, and checks what the podium slots or the empty view show. Each test
 * builds the screen with intent extras through open. The ranking arrives over HTTP off the main
 * thread, so the checks keep sleeping and running the main looper until the expected text or
 * visibility appears, for up to ten seconds. setUp stores the token tok-10001 before any screen
 * exists, and tearDown clears the stored user file and stops the server.
 */
package com.draretec.voice.voice

import android.app.Application
import android.content.Intent
import android.os.Looper
import android.view.View
import com.draretec.voice.baselib.BaseApplication
import com.draretec.voice.baselib.RouterHelper
import com.draretec.voice.baselib.provider.SPManager
import com.draretec.voice.server.ApiServer
import com.draretec.voice.voice.lib.R
import com.draretec.voice.voice.lib.constant.VoiceConstants
import com.draretec.voice.voice.lib.ui.RankListActivity
import com.draretec.voice.voice.lib.widget.TopRankDescLayout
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
import java.time.Duration

/** Rankings (RankListActivity, RankFragment, RankDetailAdapter, RankDetailFragment): users ordered by the gifts the server recorded. */
@RunWith(RobolectricTestRunner::class)
class RankListActivityTest {

    /**
     * Created anew for each test instance, so gift records never carry from one test into the
     * next.
     */
    private val server = ApiServer()

    @Before
    fun setUp() {
        server.start(8866)
        val app = RuntimeEnvironment.getApplication() as Application
        BaseApplication.init(app, 0, false)
        RouterHelper.init(app)
        SPManager.setAccessToken("tok-10001")
    }

    @After
    fun tearDown() {
        SPManager.clearUserFile()
        server.shutdown()
    }

    /**
     * setup() takes the activity through create, start and resume. idleFor then moves
     * Robolectric's paused main-looper clock forward 200 ms without real waiting, so posts delayed
     * by less than that have run before the activity is returned.
     */
    private fun open(extras: Intent.() -> Unit): RankListActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), RankListActivity::class.java).apply(extras)
        val activity = Robolectric.buildActivity(RankListActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)) // the pager is built after 100 ms
        return activity
    }

    /**
     * Polls until the slot's name matches or ten real seconds pass. Thread.sleep gives the network
     * thread time to answer, and idle() runs whatever it posted to the main looper. The safe calls
     * treat a missing view or an empty name as not yet matching. The final assertEquals turns a
     * timeout into a readable failure instead of a hang.
     */
    private fun podium(activity: RankListActivity, id: Int, name: String) {
        val deadline = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < deadline &&
            activity.findViewById<TopRankDescLayout?>(id)?.nameView?.text?.toString() != name) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertEquals(name, activity.findViewById<TopRankDescLayout>(id).nameView.text.toString())
    }

    @Test
    fun aPersonsFansAreOrderedByTheirGifts() {
        // Worked example: 10001 gives 100 + 50 = 150 and 10003 gives 300, all to 10002. The board
        // therefore puts 300 first and 150 second, which the assertions below expect under the
        // names Admin and Alice.
        server.state().recordGift(10001, 10002, "7", 100)
        server.state().recordGift(10003, 10002, "7", 300)
        server.state().recordGift(10001, 10002, "7", 50)
        // as the profile's gift board opens it
        val activity = open { putExtra(VoiceConstants.RANK_USER_ID, "10002"); putExtra("go_rank_from", 2) }
        podium(activity, R.id.voice_rank_desc_1, "Admin")
        assertEquals("300蜜豆", activity.findViewById<TopRankDescLayout>(R.id.voice_rank_desc_1).valueView.text.toString())
        podium(activity, R.id.voice_rank_desc_2, "Alice")
        // Only two users gave gifts, so the third podium slot is expected to be present but
        // INVISIBLE.
        assertEquals(View.INVISIBLE, activity.findViewById<View>(R.id.voice_rank_rl_3).visibility)
    }

    @Test
    fun aRoomWithoutGiftsShowsTheEmptyText() {
        // Room 7 has no gift recorded in this test, so its board is empty.
        val activity = open { putExtra("room_id", "7") }
        val deadline = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < deadline && activity.findViewById<View?>(R.id.empty_view)?.visibility != View.VISIBLE) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.empty_view).visibility)
        // This only asserts "not VISIBLE", so the first slot may be either GONE or INVISIBLE.
        assertTrue(activity.findViewById<View>(R.id.voice_rank_rl_1).visibility != View.VISIBLE)
    }
}
