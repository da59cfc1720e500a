/*
 * Exercises the order module's screens through the routes and services the app itself uses,
 * against the stub ApiServer: the order hall's per-type pages, a person's skill list with
 * publishing and pausing, and the 12-hour gift ranking. Each test first calls signIn, which starts
 * the server and initialises the app, router and session, so signIn must come before any screen is
 * opened; tearDown clears the user file and stops the server. Screens load asynchronously, so
 * every check goes through waitFor, and view text is gathered by walking the hierarchy with texts.
 */
package com.draretec.voice.order

import android.app.Activity
import android.app.Application
import android.os.Looper
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.draretec.voice.baselib.BaseApplication
import com.draretec.voice.baselib.RouterHelper
import com.draretec.voice.baselib.base.BaseFragment
import com.draretec.voice.baselib.base.BaseFragmentActivity
import com.draretec.voice.baselib.bean.SyUserBean
import com.draretec.voice.baselib.provider.SPManager
import com.draretec.voice.baselib.provider.route.OrderService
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
import org.robolectric.shadows.ShadowToast

/** The order hall, a person's skills with publishing, and the 12-hour top, against stubs/server. */
@RunWith(RobolectricTestRunner::class)
class OrderTest {

    private val server = ApiServer()
    /**
     * Set in signIn and read by openRoute, so calling openRoute before signIn fails on an
     * uninitialised property.
     */
    private lateinit var app: Application

    private fun signIn(userId: Int) {
        server.start(8866)
        app = RuntimeEnvironment.getApplication() as Application
        BaseApplication.init(app, 0, false)
        RouterHelper.init(app)
        SPManager.setAccessToken("tok-$userId")
        SPManager.setCurrentUserInfo(SyUserBean().apply { userid = userId })
    }

    @After
    fun tearDown() {
        SPManager.clearUserFile()
        server.shutdown()
    }

    /**
     * Polls for up to ten seconds, running queued main-looper work between checks so that
     * responses delivered to the main thread get applied; the final assertTrue evaluates the
     * condition again, so a timeout fails the test.
     */
    private fun waitFor(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertTrue(condition())
    }

    /**
     * Hosts the fragment in the content view of a bare FragmentActivity; commitNow attaches it
     * synchronously, so its views can be looked up right after.
     */
    private fun show(fragment: Fragment): FragmentActivity {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        return activity
    }

    /** A route's fragment opened the way the app opens it, in BaseFragmentActivity. */
    private fun openRoute(path: String): Activity {
        // ARouter builds the fragment only so its class name can be read.
        // BaseFragmentActivity.start records a launch intent, and Robolectric builds the activity
        // from that intent, so the screen is created as the app creates it, not from the instance
        // made here.
        val fragment = ARouter.getInstance().build(path).navigation() as BaseFragment
        BaseFragmentActivity.start(app, fragment.javaClass.name)
        return Robolectric.buildActivity(BaseFragmentActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
    }

    /**
     * Collects the text of every TextView under view, depth first and in child order; null and
     * non-text views give nothing, so a page without views yet yields an empty list.
     */
    private fun texts(view: View?): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is android.view.ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun orderService() = ARouter.getInstance().build("/order/OrderServiceImpl").navigation() as OrderService

    @Test
    fun theHallListsTheServersSkillsByType() {
        signIn(10001)
        val activity = show(orderService().createOrderFragment()!!)
        val pager = activity.findViewById<ViewPager>(R.id.order_viewpager)
        // The pager gets one page per skill type from the server, and four are expected.
        waitFor { pager.adapter?.count == 4 }
        // Reads the root view of the selected page's fragment; it is null until that fragment has
        // created its view, hence the safe calls below.
        fun page() = (pager.adapter as com.draretec.voice.order.adapter.OrderListPageAdapter).getFragments()[pager.currentItem].view
        waitFor { texts(page()).contains("Bob") }
        assertTrue(texts(page()).contains("声优聊天"))
        pager.currentItem = 2
        // Page 2 lists a skill priced "50蜜糖/次". Page 3 has no skills and must show its empty view
        // instead.
        waitFor { texts(page()?.findViewById(R.id.order_page_recyclerview)).contains("50蜜糖/次") }
        pager.currentItem = 3
        waitFor { page()?.findViewById<View>(R.id.order_page_empty)?.visibility == View.VISIBLE }
    }

    @Test
    fun aPublishedSkillShowsInThePersonsOrdersAndCanBePaused() {
        signIn(10002)
        val person = show(orderService().getPersonSkillFragment("10002")!!)
        val list1 = person.findViewById<RecyclerView>(R.id.order_person_recyclerview)
        // User 10002 starts with two skills; the one published below makes three.
        waitFor { list1.adapter?.itemCount == 2 }

        val send = openRoute("/order/OrderSendFragment")
        val types = send.findViewById<RecyclerView>(R.id.order_send_type_list)
        waitFor { types.adapter?.itemCount == 3 }
        send.findViewById<View>(R.id.order_send_type).performClick()
        // Measuring and laying out the RecyclerView at a fixed size makes it bind view holders;
        // without this, findViewHolderForAdapterPosition returns null.
        types.measure(0, 0); types.layout(0, 0, 1000, 1000)
        types.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        send.findViewById<EditText>(R.id.order_send_illustration).setText("Duo ranked games")
        send.findViewById<EditText>(R.id.order_send_price).setText("20")
        send.findViewById<View>(R.id.order_send_commit).performClick()
        // The send screen finishes itself once the publish succeeds.
        waitFor { send.isFinishing }
        // the profile shown again (an open one reloads on OrderRefreshEvent, one OrderPersonFragment at a time)
        val list2 = show(orderService().getPersonSkillFragment("10002")!!).findViewById<RecyclerView>(R.id.order_person_recyclerview)
        waitFor { list2.adapter?.itemCount == 3 }
        val list = list2
        // The new entry shows its type, its price per time and "审核中" as its status text.
        assertTrue(texts(list).containsAll(listOf("游戏陪玩", "20蜜糖/次", "审核中")))

        // the same type again is refused (4030)
        val again = openRoute("/order/OrderSendFragment")
        val types2 = again.findViewById<RecyclerView>(R.id.order_send_type_list)
        waitFor { types2.adapter?.itemCount == 3 }
        types2.measure(0, 0); types2.layout(0, 0, 1000, 1000)
        types2.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        again.findViewById<EditText>(R.id.order_send_price).setText("25")
        again.findViewById<View>(R.id.order_send_commit).performClick()
        waitFor { (ShadowToast.getLatestToast()?.view as? TextView)?.text?.toString() == "不可重复发布" }
        // Still three skills for 10002: the refused publish stores nothing.
        assertEquals(3, server.state().orderSkills.count { it.anchorid == 10002 })

        // the owner pauses a skill that takes orders
        list.measure(0, 0); list.layout(0, 0, 1000, 1000)
        // Clicking the first skill opens a dialog, and its change button must set the server's
        // first stored skill to status 0.
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val sheet = org.robolectric.shadows.ShadowDialog.getLatestDialog()
        sheet.findViewById<TextView>(R.id.order_alter_change).performClick()
        waitFor { server.state().orderSkills.first().status == 0 }
    }

    @Test
    fun theTwelveHourTopOrdersUsersByGifts() {
        signIn(10001)
        // Totals by the second user id are 300 for 10003, 100 for 10002 and 50 for 10001, and the
        // ranking below lists them highest first; 10002 sends 300 and 50, but these count for
        // their receivers, not for 10002.
        server.state().recordGift(10001, 10002, "1001", 100)
        server.state().recordGift(10002, 10003, "1001", 300)
        server.state().recordGift(10002, 10001, "1001", 50)
        val activity = openRoute(com.draretec.voice.baselib.constants.ARouterConstants.VOICE_TWLEVE_HOUR_TOP)
        // The first rank's text is filled only once the ranking response has been applied, so it
        // signals that all three ranks are set.
        waitFor { activity.findViewById<TextView>(R.id.voice_twelve_top_1)?.text?.isNotEmpty() == true }
        assertEquals(listOf("1  Admin  300蜜糖", "2  Bob  100蜜糖", "3  Alice  50蜜糖"),
            listOf(R.id.voice_twelve_top_1, R.id.voice_twelve_top_2, R.id.voice_twelve_top_3).map { activity.findViewById<TextView>(it).text.toString() })
    }

    @Test
    fun withNoGiftsTheTwelveHourTopIsEmpty() {
        signIn(10001)
        val activity = openRoute(com.draretec.voice.baselib.constants.ARouterConstants.VOICE_TWLEVE_HOUR_TOP)
        // With no gifts recorded, the screen shows its empty message, searched for anywhere in the
        // window.
        waitFor { texts(activity.window.decorView).contains("12小时内还没有人收到礼物") }
    }
}
