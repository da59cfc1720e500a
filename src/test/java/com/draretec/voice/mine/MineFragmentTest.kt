/*
 * Hosts MineFragment in BaseFragmentActivity, signed in with the seed token and with no cached
 * profile, so the name, id and counts can only come from the local ApiServer. The test polls the
 * main looper until the follow count reads "1" or 10 s pass, then checks the name, the id and both
 * counts.
 */
package com.draretec.voice.mine

import android.app.Application
import android.content.Intent
import android.os.Looper
import android.widget.TextView
import com.draretec.voice.baselib.BaseApplication
import com.draretec.voice.baselib.RouterHelper
import com.draretec.voice.baselib.base.BaseFragmentActivity
import com.draretec.voice.baselib.provider.SPManager
import com.draretec.voice.mine.view.fragment.MineFragment
import com.draretec.voice.server.ApiServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The Mine tab (MineFragment, MinePresenter behind it) of user 10001, from stubs/server. */
@RunWith(RobolectricTestRunner::class)
class MineFragmentTest {

    private val server = ApiServer()

    @After
    fun tearDown() = server.shutdown()

    @Test
    fun showsTheServersUserAndCounts() {
        server.start(8866)
        val app = RuntimeEnvironment.getApplication() as Application
        BaseApplication.init(app, 3, false)
        RouterHelper.init(app)
        SPManager.setAccessToken("tok-10001")
        // Clearing the cached profile makes the fragment load the user from the server.
        SPManager.removeCurrentUserInfo()
        val intent = Intent(app, BaseFragmentActivity::class.java)
                .putExtra(BaseFragmentActivity.EXTRA_FRAGMENT_NAME, MineFragment::class.java.name)
        val activity = Robolectric.buildActivity(BaseFragmentActivity::class.java, intent).setup().get()
        fun text(id: Int) = activity.findViewById<TextView>(id).text.toString()
        val deadline = System.currentTimeMillis() + 10_000
        // Only the follow count is waited on; the other fields are assumed to be filled by then. A
        // timeout shows up as a failed assertEquals.
        while (text(R.id.mine_tv_follow) != "1" && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertEquals("Alice", text(R.id.mine_tv_name))
        // Only the end of the label is compared, so any text before the number is allowed.
        assertTrue(text(R.id.mine_tv_id).endsWith("10001"))
        // seed: 10001 follows 10002, and 10003 follows 10001
        assertEquals("1", text(R.id.mine_tv_follow))
        assertEquals("1", text(R.id.mine_tv_fans))
    }
}
