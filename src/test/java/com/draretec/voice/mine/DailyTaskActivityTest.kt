/*
 * Claims a daily task reward through DailyTaskActivity as user 10001 and checks that the server
 * pays it only once. Task refreshes normally go through a queued job. runQueuedRefresh does that
 * work directly and posts the refresh event the screen listens for. Task 1 moves from status 2,
 * shown with a claim button, to status 3 after the claim, when the button is hidden. A second
 * claim for the same task opens the failure dialog and leaves the balance at 1010.
 */
package com.draretec.voice.mine

import android.app.Application
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.draretec.voice.baselib.BaseApplication
import com.draretec.voice.baselib.RouterHelper
import com.draretec.voice.baselib.bean.DailyTaskRefreshEvent
import com.draretec.voice.baselib.provider.SPManager
import com.draretec.voice.mine.utils.DailyTaskManager
import com.draretec.voice.mine.view.activity.DailyTaskActivity
import com.draretec.voice.server.ApiServer
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The daily tasks screen: a finished task's reward is claimed once. */
@RunWith(RobolectricTestRunner::class)
class DailyTaskActivityTest {

    private val server = ApiServer()

    @After
    fun tearDown() {
        server.shutdown()
        SPManager.setAccessToken("") // signed out again for the next test class
    }

    private fun waitFor(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertTrue(condition())
    }

    /** What DailyTaskRequestHandler does with a queued refresh (Robolectric's JobScheduler never runs jobs). */
    private fun runQueuedRefresh() {
        // Refreshes the task list first, so the event that follows makes the screen show fresh
        // data.
        DailyTaskManager.doRefreshDailyTask()
        EventBus.getDefault().post(DailyTaskRefreshEvent())
    }

    /**
     * Finds the prize dialog by its confirm view and reads the title from the first child of that
     * view's parent. Returns null when no dialog is showing.
     */
    private fun dialogTitle(): String? = ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.task_prize_confirm)
            ?.let { ((it.parent as ViewGroup).getChildAt(0) as TextView).text.toString() }

    @Test
    fun aFinishedTasksRewardIsGrantedOnce() {
        server.start(8866)
        val app = RuntimeEnvironment.getApplication() as Application
        BaseApplication.init(app, 0, false)
        RouterHelper.init(app)
        SPManager.setAccessToken("tok-10001")
        // Reports task 1 done before the screen opens. The list shows it finished only after a
        // refresh.
        DailyTaskManager.reportTask(1, 0, 0, 0) // a stay in a room finishes task 1
        val controller = Robolectric.buildActivity(DailyTaskActivity::class.java).setup()
        val activity = controller.get()
        val list = activity.findViewById<RecyclerView>(R.id.task_list)
        // Returns null until the RecyclerView has bound a holder for that position.
        fun state(position: Int) = list.findViewHolderForAdapterPosition(position)?.itemView?.findViewById<TextView>(R.id.task_state)
        // The refresh runs again on every poll until the server reports task 1 finished.
        waitFor { runQueuedRefresh(); DailyTaskManager.getTodayTaskList()[1].status == 2 }
        val finished = DailyTaskManager.getTodayTaskList()[1]
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("领取", state(1)!!.text)

        state(1)!!.performClick()
        waitFor { dialogTitle() == "领取成功" }
        // The claim raises the balance to 1010.
        assertEquals(1010, server.state().property(10001, "gold"))
        runQueuedRefresh()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(3, DailyTaskManager.getTodayTaskList()[1].status)
        assertEquals(View.GONE, state(1)!!.visibility)

        ShadowDialog.getLatestDialog().dismiss()
        // Claims with the task object read before the claim, still at status 2, so the request
        // reaches the server and is refused there.
        DailyTaskManager.requestTaskPrize(activity, finished) // the same reward again
        waitFor { dialogTitle() == "领取失败" }
        assertEquals(1010, server.state().property(10001, "gold"))
        controller.destroy()
    }
}
