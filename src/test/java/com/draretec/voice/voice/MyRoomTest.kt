/*
 * Covers listing and creating the signed-in user's rooms, and managing the admins of room 1001,
 * against a local ApiServer on port 8866. Each test signs in as a chosen user and opens a screen
 * either directly with Robolectric or from the intent the app itself starts. It then polls with
 * waitFor while the main looper runs the network callbacks. Rows are read off RecyclerViews after
 * a forced measure and layout, and the admin test also asks the server over HTTP what it stored.
 * tearDown signs out, clears ChatRoomActivity.lastChannelID and stops the server so nothing
 * carries into the next test.
 */
package com.draretec.voice.voice

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.draretec.voice.baselib.BaseApplication
import com.draretec.voice.baselib.RouterHelper
import com.draretec.voice.baselib.base.BaseFragmentActivity
import com.draretec.voice.baselib.bean.RoomBean
import com.draretec.voice.baselib.bean.SyUserBean
import com.draretec.voice.baselib.provider.SPManager
import com.draretec.voice.server.ApiServer
import com.draretec.voice.voice.lib.R
import com.draretec.voice.voice.lib.constant.RoomConstants
import com.draretec.voice.voice.lib.ui.ChatRoomActivity
import com.draretec.voice.voice.lib.ui.RoomCreateActivity
import com.draretec.voice.voice.lib.ui.RoomInfoManageActivity
import com.draretec.voice.voice.lib.ui.fragment.MyRoomFragment
import okhttp3.OkHttpClient
import okhttp3.Request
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
import org.robolectric.shadows.ShadowToast

/** My rooms and creating one (MyRoomFragment, RoomCreateActivity); a room's admins (/voice/RoomInfoManageActivity, as RoomInfoActivity opens it). */
@RunWith(RobolectricTestRunner::class)
class MyRoomTest {

    private val server = ApiServer()
    private lateinit var app: Application

    @Before
    fun setUp() {
        server.start(8866)
        app = RuntimeEnvironment.getApplication() as Application
        BaseApplication.init(app, 0, false)
        RouterHelper.init(app)
        // ARouter starts screens from the Application it was first initialised with (once per JVM)
        Class.forName("com.alibaba.android.arouter.launcher._ARouter").getDeclaredField("mContext")
            .apply { isAccessible = true }.set(null, app)
    }

    @After
    fun tearDown() {
        SPManager.setAccessToken("")
        SPManager.removeCurrentUserInfo()
        // This is a static field, reset here so that a value left by one test cannot reach the
        // next.
        ChatRoomActivity.lastChannelID = null
        server.shutdown()
    }

    private fun signIn(userId: Int, token: String) {
        SPManager.setAccessToken(token)
        SPManager.setCurrentUserInfo(SyUserBean().apply { userid = userId })
    }

    /**
     * Polls for up to 10 s in 20 ms steps, idling the main looper each round so queued callbacks
     * run. The final assert fails the test on timeout.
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
     * Returns the text of the newest toast, or null when no toast has been shown or its view is
     * not a TextView.
     */
    private fun toast() = (ShadowToast.getLatestToast()?.view as? TextView)?.text?.toString()

    private fun rows(list: RecyclerView): List<String> {
        // Robolectric does no layout pass on its own, so the list is measured and laid out at
        // 1080×1920 to make the adapter bind its child views. Without this there would be no rows
        // to read. Children without a myroom_tv_name view are skipped.
        list.measure(1080, 1920); list.layout(0, 0, 1080, 1920)
        return (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<TextView>(R.id.myroom_tv_name)?.text?.toString() }
    }

    private fun openManage(type: Int): Activity {
        val intent = Intent(app, RoomInfoManageActivity::class.java)
            .putExtra(RoomConstants.ROOM_KEY_MANAGE_TYPE, type)
            .putExtra(RoomConstants.ROOM_KEY_INTENT_BEAN, RoomBean(id = "1001") as android.os.Parcelable)
        return Robolectric.buildActivity(RoomInfoManageActivity::class.java, intent).setup().get()
    }

    private fun managers(activity: Activity): List<String> {
        val list = activity.findViewById<RecyclerView>(R.id.room_manage_recyclerview)
        // Uses the same forced layout as rows, then reads the id shown on each admin row in list
        // order.
        list.measure(1080, 1920); list.layout(0, 0, 1080, 1920)
        return (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<TextView>(R.id.manager_tv_id)?.text?.toString() }
    }

    /** The add button's dialog (RoomManagerDialog): the user id, then add. */
    private fun addAdmin(activity: Activity, uid: String) {
        activity.findViewById<View>(R.id.room_manage_add).performClick()
        val dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.dialog_et_add)!!.setText(uid)
        // The !! calls fail the test at once if the dialog lacks either view.
        dialog.findViewById<View>(R.id.dialog_tv_add)!!.performClick()
    }

    @Test
    fun aCreatedRoomIsListedInMyRooms() {
        signIn(10003, "tok-10003") // Admin hosts no room yet
        val intent = Intent(app, BaseFragmentActivity::class.java)
            .putExtra(BaseFragmentActivity.EXTRA_FRAGMENT_NAME, MyRoomFragment::class.java.name)
        val controller = Robolectric.buildActivity(BaseFragmentActivity::class.java, intent).setup()
        // The fragment's list shares the room_manage_recyclerview id with the admin screen.
        val list = controller.get().findViewById<RecyclerView>(R.id.room_manage_recyclerview)
        var started: Intent? = null
        waitFor { // 创建房间, once the kinds of room have come (clicks 500 ms apart pass the title's double-click filter)
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600))
            controller.get().findViewById<View>(R.id.room_info_header).findViewById<View>(R.id.right_layout).performClick()
            // nextStartedActivity removes the started intent from the queue. A null therefore
            // means the click has not launched anything yet, and the loop clicks again.
            started = shadowOf(app).nextStartedActivity
            started != null
        }
        assertEquals(RoomCreateActivity::class.java.name, started!!.component?.className)
        val create = Robolectric.buildActivity(RoomCreateActivity::class.java, started).setup().get()
        // The submit button is enabled once the page allows creating; the second page below shows
        // it staying disabled when creating is refused.
        waitFor { create.findViewById<View>(R.id.room_create_submit).isEnabled }
        create.findViewById<EditText>(R.id.room_create_name).setText("Admin的房间")
        create.findViewById<View>(R.id.room_create_submit).performClick()
        // The test takes the page finishing as the sign that the create request went through.
        waitFor { create.isFinishing }
        controller.pause().resume() // my rooms reload on return
        waitFor { rows(list) == listOf("Admin的房间") }
        // one room a user: the next create is refused
        val again = Robolectric.buildActivity(RoomCreateActivity::class.java, started).setup().get()
        waitFor { toast() == app.getString(R.string.roomcreate_not_enable) }
        // On refusal the toast appears and the submit button stays disabled.
        assertFalse(again.findViewById<View>(R.id.room_create_submit).isEnabled)
    }

    @Test
    fun theHostAddsAndRemovesAnAdmin() {
        signIn(10001, "tok-10001")
        val activity = openManage(RoomConstants.ROOM_INFO_MANAGE_CODE)
        addAdmin(activity, "10002")
        waitFor { managers(activity) == listOf("888") } // Bob's best id
        // The header count must agree with the single row.
        assertEquals("管理员 1 人", activity.findViewById<TextView>(R.id.room_manage_total).text.toString())
        val list = activity.findViewById<RecyclerView>(R.id.room_manage_recyclerview)
        list.getChildAt(0).findViewById<View>(R.id.manager_tv_delete).performClick()
        waitFor { managers(activity).isEmpty() }
        // Asks the server directly, bypassing the app, so the removal is checked where it is
        // stored. The body also serves as the failure message.
        val body = OkHttpClient().newCall(Request.Builder().url("http://127.0.0.1:8866/room/adminer/list?roomid=1001&page=1").build())
            .execute().body()!!.string()
        assertTrue(body, body.contains("\"total\":0"))
    }

    @Test
    fun onlyTheHostNamesAdmins() {
        signIn(10002, "tok-10002")
        val activity = openManage(RoomConstants.ROOM_INFO_MANAGE_CODE)
        addAdmin(activity, "10002")
        // User 10002 is not the host of room 1001, so the add is refused with this toast and the
        // list stays empty.
        waitFor { toast() == "只有房主可以操作 / only the host" }
        assertTrue(managers(activity).isEmpty())
    }
}
