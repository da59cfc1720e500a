/*
 * Hosts LevelTabFragment in BaseFragmentActivity and checks that both ViewPager pages show seed
 * user 10001's levels from the local ApiServer. Before the activity is built, the test stores the
 * seed token, fetches the profile through ApiEndpoints with blockingFirst and caches it, so the
 * fragment starts with a current user. It then idles the main looper until both pages have a
 * current level and the first page's privilege list has an adapter, and compares the page texts.
 */
package com.draretec.voice.mine

import android.app.Application
import android.content.Intent
import android.os.Looper
import android.support.v4.view.ViewPager
import android.widget.TextView
import com.draretec.voice.baselib.BaseApplication
import com.draretec.voice.baselib.RouterHelper
import com.draretec.voice.baselib.base.BaseFragmentActivity
import com.draretec.voice.baselib.provider.SPManager
import com.draretec.voice.mine.view.fragment.LevelTabFragment
import com.draretec.voice.network.service.ApiEndpoints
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

/** The levels screen of the Mine tab (LevelTabFragment) against stubs/server. */
@RunWith(RobolectricTestRunner::class)
class LevelTabFragmentTest {

    private val server = ApiServer()

    @After
    fun tearDown() {
        // Frees port 8866 for the next test that starts a server.
        server.shutdown()
        SPManager.setAccessToken("") // signed out again for the next test class
    }

    @Test
    fun bothPagesShowTheServersLevels() {
        server.start(8866)
        val app = RuntimeEnvironment.getApplication() as Application
        BaseApplication.init(app, 0, false)
        RouterHelper.init(app)
        SPManager.setAccessToken("tok-10001")
        // blockingFirst makes a real request on the test thread, which is why server.start comes
        // first in this test.
        SPManager.setCurrentUserInfo(ApiEndpoints.UserApi.getUserInfo().blockingFirst().data!!)
        val intent = Intent(app, BaseFragmentActivity::class.java).putExtra(BaseFragmentActivity.EXTRA_FRAGMENT_NAME, LevelTabFragment::class.java.name)
        val pager = Robolectric.buildActivity(BaseFragmentActivity::class.java, intent).setup().get().findViewById<ViewPager>(R.id.level_pager)
        // Pages are read by their child index in the pager: 0 is the user's level page and 1 is
        // the second page.
        fun text(page: Int, id: Int) = pager.getChildAt(page).findViewById<TextView>(id).text.toString()
        val deadline = System.currentTimeMillis() + 10_000
        fun privileges() = pager.getChildAt(0).findViewById<android.support.v7.widget.RecyclerView>(R.id.privilleges).adapter
        // Ends when all three are filled or after 10 s. This loop does not assert by itself, so a
        // timeout shows up as a failed assertEquals below. The upgrade distance follows from the
        // 500..599 band: 600 − 550 = 50.
        while ((text(0, R.id.vip_now).isEmpty() || text(1, R.id.vip_now).isEmpty() || privileges() == null) && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        // user 10001 has level 5 (550 points): Lv.5 of 500..599; not a streamer: the made-up Lv.0 band
        assertEquals(listOf("Lv.5", "Lv.6", "已消费:550蜜豆", "距升级:50蜜豆"),
                listOf(R.id.vip_now, R.id.vip_next, R.id.consumed, R.id.next_to_levelup).map { text(0, it) })
        assertEquals(listOf("Lv.0", "Lv.1"), listOf(R.id.vip_now, R.id.vip_next).map { text(1, it) })
        // The level shown on the first page lists three privilege rows.
        assertTrue(privileges()!!.itemCount == 3)
    }
}
