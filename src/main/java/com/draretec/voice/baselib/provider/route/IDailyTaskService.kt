package com.draretec.voice.baselib.provider.route

import com.alibaba.android.arouter.facade.template.IProvider
import android.content.Context
import com.draretec.voice.baselib.bean.TaskBean

/**
 * ARouter provider at /mine/DailyTaskManager: reports progress on the user's daily tasks.
 */
interface IDailyTaskService : IProvider {

    /**
     * taskType 1 is staying in a room; giftId, giftNum and anchorID are 0 where the task has none.
     */
    fun reportTask(taskType: Int, giftId: Int, giftNum: Int, anchorID: Int)

    /** Fetches the daily tasks again (the main screen asks on create). */
    fun refreshTasks()

    /** Fetches the daily tasks again; EventCodes.getDailyTaskNotify() is posted when they arrived. */
    fun refreshTaskList()

    /** The daily tasks fetched last (the sign-in task first). */
    fun getTaskList(): List<TaskBean>

    /** A task's button was tapped (a finished task: its reward is claimed). */
    fun handleTaskClick(context: Context, task: TaskBean)
}
