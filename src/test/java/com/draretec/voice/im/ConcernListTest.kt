/*
 * Drives the address-list fragment in a Robolectric activity against a local ApiServer on port
 * 8866, signed in as user 10001 through SPManager. Each test may seed follows on the server, opens
 * the fragment with a tab index, and polls the main looper until the adapter reaches the expected
 * row count. It then checks row text or server state. setUp must run first, because the fragment's
 * requests need the running server and the saved token. tearDown clears the user file and stops
 * the server, so the next test starts signed out.
 */
package com.draretec.voice.im

import android.app.Application
import android.content.Intent
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.widget.TextView
import com.draretec.voice.baselib.base.BaseFragmentActivity
import com.draretec.voice.baselib.bean.SyUserBean
import com.draretec.voice.baselib.constants.CommonConstants
import com.draretec.voice.baselib.provider.SPManager
import com.draretec.voice.im.ui.view.ImAddressListFragment
import com.draretec.voice.server.ApiServer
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

/** The address list of user 10001 (ImAddressListFragment, ConcernListFragment): follows by initial, unfollow. */
@RunWith(RobolectricTestRunner::class)
class ConcernListTest {

    /**
     * Started in setUp and shut down in tearDown, so every test talks to it on port 8866.
     */
    private val server = ApiServer()

    @Before
    fun setUp() {
        server.start(8866)
        SPManager.setAccessToken("tok-10001")
        SPManager.setCurrentUserInfo(SyUserBean().apply { userid = 10001 })
    }

    @After
    fun tearDown() {
        SPManager.clearUserFile()
        server.shutdown()
    }

    /**
     * Hosts ImAddressListFragment in BaseFragmentActivity and passes the tab index under
     * TYPE_ADDRESS_INDEX_KEY: 0 for follows and 1 for fans. setup() takes the activity through
     * create, start and resume, so the list view exists when findViewById runs.
     */
    private fun open(index: Int): RecyclerView {
        val intent = Intent(RuntimeEnvironment.getApplication() as Application, BaseFragmentActivity::class.java)
                .putExtra(BaseFragmentActivity.EXTRA_FRAGMENT_NAME, ImAddressListFragment::class.java.name)
                .putExtra(CommonConstants.TYPE_ADDRESS_INDEX_KEY, index)
        val activity = Robolectric.buildActivity(BaseFragmentActivity::class.java, intent).setup().get()
        return activity.findViewById(R.id.list)
    }

    /**
     * Polls for up to 10 seconds, sleeping 20 ms and then draining the main looper, so results
     * posted back from background work reach the adapter. The final assert fails the test if the
     * deadline passed first.
     */
    private fun waitFor(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertTrue(condition())
    }

    @Test
    fun theFollowsShowByInitialAndCanBeUnfollowed() {
        server.state().follow(10001, 10003, true)
        val list = open(0)
        waitFor { list.adapter!!.itemCount == 4 } // A, Admin, B, Bob
        // Robolectric does not lay out views on its own. Measuring and laying out the list creates
        // the child views that getChildAt reads.
        list.measure(1000, 2000); list.layout(0, 0, 1000, 2000)
        // Row 0 is an initial header, read from im_item_name, and row 1 is a user row, read from
        // im_name.
        assertEquals("A", list.getChildAt(0).findViewById<TextView>(R.id.im_item_name).text.toString())
        assertEquals("Admin", list.getChildAt(1).findViewById<TextView>(R.id.im_name).text.toString())

        // Row 3 is the last user row. Clicking its follow button unfollows that user, and the list
        // drops from four rows to two: one header and its one user.
        list.getChildAt(3).findViewById<TextView>(R.id.im_concern_right).performClick()
        waitFor { list.adapter!!.itemCount == 2 }
        // Only user 10003, followed at the start of this test, is left among 10001's follows on
        // the server.
        assertEquals(listOf(10003), server.state().following(10001))
    }

    @Test
    fun theFansTabListsTheFans() {
        val list = open(1)
        // No follow is seeded here, so the fan rows come from the server's starting state.
        waitFor { list.adapter!!.itemCount == 2 } // A, Admin (10003 follows 10001)
    }
}
