/*
 * Checks MyFollowActivity as a friend picker. With 10001 following two users, the list shows them
 * sorted, a row is tapped, and the title's right button returns that user with RESULT_OK as a
 * SyUserBean under MineConstant.MY_FOLLOW_USER_ID. The test polls until at least two rows arrive,
 * then lays the list out so row views exist before reading and tapping them.
 */
package com.draretec.voice.mine

import android.app.Activity
import android.app.Application
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.widget.TextView
import com.draretec.voice.baselib.BaseApplication
import com.draretec.voice.baselib.bean.SyUserBean
import com.draretec.voice.baselib.provider.SPManager
import com.draretec.voice.mine.view.activity.MyFollowActivity
import com.draretec.voice.server.ApiServer
import com.draretec.voice.voice.lib.constant.MineConstant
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

/** The friend picker of the dress-prop screen (MyFollowActivity, MyFollowPresenter): the followed users, sorted by initial. */
@RunWith(RobolectricTestRunner::class)
class MyFollowActivityTest {

    private val server = ApiServer()

    @Before
    fun setUp() {
        server.start(8866)
        BaseApplication.init(RuntimeEnvironment.getApplication() as Application, 0, false)
        // No user is cached; the token alone identifies 10001.
        SPManager.setAccessToken("tok-10001")
    }

    @After
    fun tearDown() {
        SPManager.clearUserFile() // the seed session would outlive the test
        server.shutdown()
    }

    @Test
    fun aPickedFriendIsHandedBack() {
        // Adds a second followee, so the list has two entries to sort.
        server.state().follow(10001, 10003, true)
        val activity = Robolectric.buildActivity(MyFollowActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.rmy_follow_recyclerview)
        val deadline = System.currentTimeMillis() + 10_000
        // Waits for two rows or 10 s. The !! assumes the adapter is set during setup.
        while (list.adapter!!.itemCount < 2 && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        // A measure and layout pass makes getChildAt return row views.
        list.measure(1000, 1000); list.layout(0, 0, 1000, 1000)
        // Admin before Bob
        assertEquals("Admin", list.getChildAt(0).findViewById<TextView>(R.id.my_fllow_name).text.toString())
        // Taps the second row, which must return userid 10002.
        list.getChildAt(1).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1)) // past the title's double-tap guard
        activity.findViewById<android.view.View>(R.id.right_layout).performClick()

        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        // The !! on extras fails the test if no result data was set.
        val picked = shadowOf(activity).resultIntent.extras!!.getParcelable<SyUserBean>(MineConstant.MY_FOLLOW_USER_ID)
        assertEquals(10002, picked!!.userid)
    }
}
