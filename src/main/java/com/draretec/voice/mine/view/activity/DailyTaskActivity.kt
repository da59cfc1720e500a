/*
 * Shows the cached task list at once, asks DailyTaskManager for a new one, and replaces the
 * adapter's data each time a DailyTaskRefreshEvent arrives on the main thread. The EventBus
 * registration lasts from initView until onDestroy.
 */
package com.draretec.voice.mine.view.activity

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.alibaba.android.arouter.facade.annotation.Route
import com.draretec.voice.baselib.base.BaseActivity
import com.draretec.voice.baselib.bean.DailyTaskRefreshEvent
import com.draretec.voice.baselib.util.EventBusHelper
import com.draretec.voice.mine.R
import com.draretec.voice.mine.adapter.TaskAdapter
import com.draretec.voice.mine.utils.DailyTaskManager
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Today's tasks: DailyTaskManager's list, fetched again on opening and after each claimed reward
 * (DailyTaskRefreshEvent). Tapping a task whose reward can be claimed (status 2) claims it.
 */
@Route(path = "/mine/DailyTaskActivity")
class DailyTaskActivity : BaseActivity() {

    /**
     * A mutable copy, so the adapter never changes the manager's list.
     */
    private val taskAdapter = TaskAdapter(DailyTaskManager.getTodayTaskList().toMutableList())

    override fun provideLayout(): Int = R.layout.mine_activity_daily_task

    override fun initView() {
        findViewById<RecyclerView>(R.id.task_list).apply {
            layoutManager = LinearLayoutManager(this@DailyTaskActivity)
            adapter = taskAdapter
        }
        taskAdapter.setOnItemChildClickListener { _, _, position ->
            val task = taskAdapter.data[position]
            // Taps on tasks with any other status do nothing.
            if (task.status == 2) DailyTaskManager.requestTaskPrize(this, task)
        }
        findViewById<View>(R.id.task_back).setOnClickListener { finish() }
        // Registered before the request so a quickly posted refresh event is not missed.
        EventBusHelper.register(this)
        DailyTaskManager.requestDailyTask()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onTasksRefreshed(event: DailyTaskRefreshEvent) {
        // Each event rebuilds the copy from the manager rather than patching rows.
        taskAdapter.setNewData(DailyTaskManager.getTodayTaskList().toMutableList())
    }

    override fun onDestroy() {
        EventBusHelper.unRegister(this)
        super.onDestroy()
    }
}
