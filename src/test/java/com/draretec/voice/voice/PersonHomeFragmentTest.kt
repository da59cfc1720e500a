/*
 * Exercises another user's profile page against a local ApiServer, signed in as 10001 by token. It
 * covers following, the gift board, unfollowing from the menu, reporting, and the page closing
 * without a user id. openProfile routes to the fragment, hosts it in BaseFragmentActivity and
 * keeps each controller in pages so tearDown can destroy it. Tests seed or read the server through
 * server.state() and poll the views with waitFor until network callbacks have run. tearDown
 * destroys the pages before it clears the stored user and stops the server.
 */
package com.draretec.voice.voice

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.draretec.voice.baselib.BaseApplication
import com.draretec.voice.baselib.RouterHelper
import com.draretec.voice.baselib.base.BaseFragment
import com.draretec.voice.baselib.base.BaseFragmentActivity
import com.draretec.voice.baselib.constants.CommonConstants
import com.draretec.voice.baselib.provider.SPManager
import com.draretec.voice.server.ApiServer
import com.draretec.voice.voice.lib.R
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
import org.robolectric.shadows.ShadowToast

/** A user's profile (/voice/PersonHomeFragment, PersonHomePresenter) against stubs/server, signed in as 10001. */
@RunWith(RobolectricTestRunner::class)
class PersonHomeFragmentTest {

    private val server = ApiServer()
    private lateinit var app: Application

    @Before
    fun setUp() {
        app = RuntimeEnvironment.getApplication() as Application
        BaseApplication.init(app, 0, false)
        RouterHelper.init(app)
        // signed in before the server is up: a late request of the previous test's page then finds a session
        SPManager.setAccessToken("tok-10001")
        server.start(8866)
    }

    /** The pages a test opened: destroyed at its end, so no late request of theirs reaches the next test's server. */
    private val pages = mutableListOf<org.robolectric.android.controller.ActivityController<BaseFragmentActivity>>()

    @After
    fun tearDown() {
        // The lifecycle steps run in order. runCatching keeps a page that has already finished or
        // been destroyed from halting the rest of the cleanup.
        pages.forEach { runCatching { it.pause().stop().destroy() } }
        // Clears all stored user data, including the token set in setUp.
        SPManager.clearUserFile()
        server.shutdown()
    }

    /**
     * Polls for up to 10 s in 20 ms steps, idling the main looper each round; the last assert
     * fails the test on timeout.
     */
    private fun waitFor(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertTrue(condition())
    }

    /** Opens the profile the way the app does: the route's fragment in BaseFragmentActivity. */
    private fun openProfile(userId: Int): Activity {
        val fragment = ARouter.getInstance().build("/voice/PersonHomeFragment").navigation() as BaseFragment
        BaseFragmentActivity.startWithArguments(app, fragment.javaClass.name, Bundle().apply { putInt(CommonConstants.PERSON_KEY_USER_ID, userId) })
        // The page is built from the intent startWithArguments queued on the shadow application,
        // with the user id passed as a fragment argument.
        return Robolectric.buildActivity(BaseFragmentActivity::class.java, shadowOf(app).nextStartedActivity).setup().also { pages.add(it) }.get()
    }

    /**
     * Searches depth-first for the first EditText under a view, so the report dialog's input can
     * be found without an id.
     */
    private fun editText(view: View): android.widget.EditText? = when (view) {
        is android.widget.EditText -> view
        is android.view.ViewGroup -> (0 until view.childCount).asSequence().mapNotNull { editText(view.getChildAt(it)) }.firstOrNull()
        else -> null
    }

    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    @Test
    fun followingAUserRaisesTheirFans() {
        val activity = openProfile(10003)
        waitFor { text(activity, R.id.person_tv_name) == "Admin" }
        waitFor { activity.findViewById<View>(R.id.person_tv_follow).visibility == View.VISIBLE }
        // A profile with no followers yet starts at zero fans.
        assertEquals("0", text(activity, R.id.person_tv_fans_num))

        activity.findViewById<View>(R.id.person_tv_follow).performClick()
        waitFor { text(activity, R.id.person_tv_fans_num) == "1" }
        // The follow must land on the server, not only in the view.
        assertTrue(server.state().following(10001).contains(10003))
        assertEquals(View.GONE, activity.findViewById<View>(R.id.person_tv_follow).visibility)
        // the visit was recorded for Admin's visitors
        assertEquals("1", text(activity, R.id.person_tv_visitors_num))
    }

    @Test
    fun aStreamersBoardAndUnfollowFromTheMenu() {
        // Two gift records, each pairing 10002 with a different other user. This is enough for a
        // second board avatar but not a third.
        server.state().recordGift(10003, 10002, "1", 300)
        server.state().recordGift(10001, 10002, "1", 100)
        val activity = openProfile(10002)
        waitFor { text(activity, R.id.person_tv_name) == "Bob" }
        waitFor { activity.findViewById<View>(R.id.chatroom_board_avatar_2).visibility == View.VISIBLE }
        assertEquals(View.GONE, activity.findViewById<View>(R.id.chatroom_board_avatar_3).visibility)
        // The count starts at one fan because 10001 already follows 10002 in the server's state;
        // the unfollow below drops it to 0.
        waitFor { text(activity, R.id.person_tv_fans_num) == "1" }

        activity.findViewById<View>(R.id.person_iv_more).performClick()
        // Since 10001 already follows 10002, the menu's follow entry unfollows here, after a
        // confirm dialog.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.person_home_more_follow).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.person_home_dialog_confirm).performClick()
        waitFor { text(activity, R.id.person_tv_fans_num) == "0" }
        assertTrue(!server.state().following(10001).contains(10002))
        // Once unfollowed, the follow button is shown again.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.person_tv_follow).visibility)
    }

    @Test
    fun aReportGoesThroughTheFeedbackService() {
        val activity = openProfile(10003)
        waitFor { text(activity, R.id.person_tv_name) == "Admin" }
        activity.findViewById<View>(R.id.person_iv_more).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.person_home_more_report).performClick()
        val feedback = ShadowDialog.getLatestDialog() as android.app.AlertDialog
        // The feedback dialog's input is found by walking the views of its window.
        editText(feedback.window!!.decorView)!!.setText("spam")
        feedback.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick()
        // Only the thank-you toast is checked; the report text is not read back.
        waitFor { (ShadowToast.getLatestToast()?.view as? TextView)?.text?.toString() == "感谢您的反馈" }
    }

    @Test
    fun noUserIdClosesThePage() {
        // A user id of 0 means there is none, and the page finishes during setup, so no wait is
        // needed.
        val activity = openProfile(0)
        assertTrue(activity.isFinishing)
    }
}
