/*
 * Opens MyDressPropActivity for seed user 10001, buys the first avatar frame through the grid, buy
 * button and confirm dialog, then checks the coins on the server and the screen's state. setUp
 * stores the token and a SyUserBean holding only the userid, builds the activity and waits until
 * the grid holds three items, so both tests start with the list loaded. The second test lowers the
 * balance first, so it gets the top-up message instead of a purchase.
 */
package com.draretec.voice.mine

import android.app.Application
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.widget.Button
import android.widget.TextView
import com.draretec.voice.baselib.BaseApplication
import com.draretec.voice.baselib.RouterHelper
import com.draretec.voice.baselib.provider.SPManager
import com.draretec.voice.mine.view.activity.MyDressPropActivity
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
import org.robolectric.shadows.ShadowDialog

/**
 * The dress-prop screen (MyDressPropActivity, its MyDressPropFragment pages and
 * MyDressFragmentPresenter) against stubs/server: user 10001 (1000 coins) buys an avatar frame.
 */
@RunWith(RobolectricTestRunner::class)
class MyDressPropActivityTest {

    private val server = ApiServer()
    private lateinit var activity: MyDressPropActivity

    @Before
    fun setUp() {
        server.start(8866)
        val app = RuntimeEnvironment.getApplication() as Application
        BaseApplication.init(app, 0, false)
        RouterHelper.init(app)
        SPManager.setAccessToken("tok-10001")
        // Only userid is set on the cached user.
        SPManager.setCurrentUserInfo(com.draretec.voice.baselib.bean.SyUserBean().apply { userid = 10001 })
        activity = Robolectric.buildActivity(MyDressPropActivity::class.java).setup().get()
        waitFor { grid().adapter?.itemCount == 3 }
    }

    @After
    fun tearDown() {
        // Clears the stored token and user together before the server stops.
        SPManager.clearUserFile() // the seed session would outlive the test
        server.shutdown()
    }

    private fun grid() = activity.findViewById<RecyclerView>(R.id.mydress_recyclerview)

    private fun waitFor(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertTrue(condition())
    }

    /** Picks the first frame (propid 101, 7 days for 100 coins) and confirms buying it. */
    private fun buyFirstFrame() {
        // A RecyclerView has no child views until it is measured and laid out. This 1000 by 1000
        // pass creates child 0 for the click.
        grid().measure(1000, 1000); grid().layout(0, 0, 1000, 1000)
        grid().getChildAt(0).performClick()
        activity.findViewById<Button>(R.id.mydress_bt_buy).performClick()
        // Confirms through the dialog's right-hand button. dialogMessage later reads whichever
        // dialog is the latest.
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.mydress_dialog_right).performClick()
    }

    private fun dialogMessage() =
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.mydress_dialog_message).text.toString()

    @Test
    fun buyingAFrameTakesCoinsAndListsItAsOwned() {
        buyFirstFrame()
        waitFor { dialogMessage() == "购买成功" }
        // Buying the first frame takes 100 coins: 1000 − 100 = 900.
        assertEquals(900, server.state().property(10001, "gold"))
        // Once the frame is bought, the buy button reads as the use button.
        assertEquals("使用", activity.findViewById<Button>(R.id.mydress_bt_buy).text.toString())
        // Waited on because the grid's first item only shows tag 2 after the list has refreshed.
        waitFor { grid().findViewHolderForAdapterPosition(0)?.itemView?.tag == 2 }
    }

    @Test
    fun tooFewCoinsOffersTopUp() {
        // 50 coins is below the frame's price of 100.
        server.state().setProperty(10001, "gold", 50)
        buyFirstFrame()
        waitFor { dialogMessage() == "金币余额不足，请充值" }
        // A refused purchase leaves the balance untouched.
        assertEquals(50, server.state().property(10001, "gold"))
    }
}
