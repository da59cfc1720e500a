/*
 * Drives the first-sign-in profile screen through its widgets against a local ApiServer on port
 * 8866, then checks what the server and SPManager end up holding. setUp creates a fresh account,
 * stores its token, clears the cached profile and waits until the screen shows the new user's id,
 * so every test starts with the screen loaded. The pick and confirmDialog helpers always act on
 * the latest dialog, so a row must be clicked to open its dialog before any wheel is picked.
 * tearDown shuts the server down so the next setUp can bind the same port again.
 */
package com.draretec.voice.mine

import android.app.Application
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.cncoderx.wheelview.WheelView
import com.draretec.voice.baselib.BaseApplication
import com.draretec.voice.baselib.RouterHelper
import com.draretec.voice.baselib.provider.SPManager
import com.draretec.voice.mine.view.activity.EditInfoActivity
import com.draretec.voice.server.ApiServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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

/**
 * The profile screen after a first sign-in (EditInfoActivity, EditInfoPresenter behind it): a new
 * user fills it and saves it to stubs/server.
 */
@RunWith(RobolectricTestRunner::class)
class EditInfoActivityTest {

    /**
     * JUnit builds a new test instance for each test, so each test starts and stops its own
     * ApiServer object.
     */
    private val server = ApiServer()
    /**
     * Set in setUp from the account the server creates; the tests read this user's record back
     * through server.state().
     */
    private var userId = 0
    private lateinit var activity: EditInfoActivity

    @Before
    fun setUp() {
        // Started before the activity is built, because the screen queries the server while it
        // loads.
        server.start(8866)
        val app = RuntimeEnvironment.getApplication() as Application
        BaseApplication.init(app, 0, false)
        RouterHelper.init(app)
        // a first sign-in: a new account with a session, and no profile cached yet
        userId = server.state().createAccount("13900000011").userid
        // The token is stored before the activity is built, so the screen's first request is made
        // as the new user.
        SPManager.setAccessToken(server.state().issueToken(userId, 0))
        // With no cached profile, the screen can only show what the server answers.
        SPManager.removeCurrentUserInfo()
        activity = Robolectric.buildActivity(EditInfoActivity::class.java).setup().get()
        // Blocks until the id label ends with the new user's id, so no test can type into the
        // screen before its data has arrived.
        waitFor { text(R.id.edit_info_tv_id).endsWith(userId.toString()) }
    }

    @After
    fun tearDown() {
        server.shutdown()
    }

    /**
     * The !! fails the test at the lookup if the id is not in the current layout.
     */
    private fun text(id: Int) = activity.findViewById<TextView>(id)!!.text.toString()

    private fun click(id: Int) = activity.findViewById<View>(id)!!.performClick()

    /** Runs the main looper until the condition holds (server answers arrive on it). */
    private fun waitFor(condition: () -> Boolean) {
        // Polls every 20 ms for up to 10 s, and each pass idles the main looper so posted
        // callbacks run. The final assertTrue checks the condition once more, so a timeout fails
        // here.
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertTrue(condition())
    }

    /** Taps the entry of the open dialog's wheel that reads [entry]. */
    private fun pick(wheelId: Int, entry: String) {
        // The wheel's first child is taken as a LinearLayout of TextView rows. first() throws if
        // no row reads the entry, for example a day the chosen month lacks.
        val rows = ShadowDialog.getLatestDialog().findViewById<WheelView>(wheelId).getChildAt(0) as LinearLayout
        (0 until rows.childCount).map { rows.getChildAt(it) as TextView }.first { it.text == entry }.performClick()
    }

    private fun confirmDialog() = ShadowDialog.getLatestDialog().findViewById<View>(R.id.dialog_bt_ok).performClick()

    @Test
    fun aNewUserFillsTheScreenAndTheServerKeepsIt() {
        activity.findViewById<EditText>(R.id.edit_info_et_name).setText("小河")
        click(R.id.edit_info_rb_male)
        // The birthday dialog's three wheels take the year, month and day in that order, which
        // gives "1995-06-15" below.
        click(R.id.edit_info_ly_brithday)
        pick(R.id.wv_1, "1995")
        pick(R.id.wv_2, "06")
        pick(R.id.wv_3, "15")
        confirmDialog()
        // The area dialog reuses wv_1 and wv_2 for the province and district, and the label joins
        // both names with no separator.
        click(R.id.edit_info_ly_area)
        pick(R.id.wv_1, "上海市")
        pick(R.id.wv_2, "黄浦区")
        confirmDialog()
        activity.findViewById<EditText>(R.id.edit_info_et_signature).setText("喜欢唱歌")
        assertEquals("1995-06-15", text(R.id.edit_info_tv_brithday))
        assertEquals("上海市黄浦区", text(R.id.edit_info_tv_area))

        // The activity finishes only after the save is answered, so isFinishing is the point at
        // which the server's record can be read.
        click(R.id.mine_edit_info_commit)
        waitFor { activity.isFinishing }

        val user = server.state().user(userId)
        assertEquals("小河", user.username)
        // The male radio is stored as gender 1. The empty-nickname test shows that a fresh account
        // holds 0.
        assertEquals(1, user.gender)
        assertEquals("1995-06-15", user.birthday)
        // The area is stored as a code, not as text: this pick becomes "310101".
        assertEquals("310101", user.residence_place)
        assertEquals("喜欢唱歌", user.signature)
        // The saved profile is also cached in SPManager, which setUp had emptied.
        assertEquals("小河", SPManager.getCurrentUserInfo()!!.username)
    }

    @Test
    fun aShorterMonthTakesItsLastDay() {
        // Picks 31 in January and then switches the month to February. The day is clamped to
        // February's last day, which is 28 because 1995 is not a leap year.
        click(R.id.edit_info_ly_brithday)
        pick(R.id.wv_1, "1995")
        pick(R.id.wv_2, "01")
        pick(R.id.wv_3, "31")
        pick(R.id.wv_2, "02")
        confirmDialog()
        assertEquals("1995-02-28", text(R.id.edit_info_tv_brithday))
    }

    @Test
    fun anEmptyNicknameIsRefused() {
        // With an empty nickname, the commit is refused before anything is sent. The female click
        // never reaches the server, so its gender stays 0.
        activity.findViewById<EditText>(R.id.edit_info_et_name).setText("")
        click(R.id.edit_info_rb_famale)
        click(R.id.mine_edit_info_commit)
        // One idle is enough, since the refusal waits on no server answer.
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals("请输入您的昵称", (ShadowToast.getLatestToast().view as TextView).text.toString())
        assertFalse(activity.isFinishing)
        assertEquals(0, server.state().user(userId).gender)
    }
}
