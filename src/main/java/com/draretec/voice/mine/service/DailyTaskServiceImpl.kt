/*
 * Forwards each IDailyTaskService call to the matching DailyTaskManager method and keeps no state
 * of its own, so every caller shares the manager's one task list.
 */
package com.draretec.voice.mine.service

import android.content.Context
import com.draretec.voice.baselib.bean.TaskBean
import com.alibaba.android.arouter.facade.annotation.Route
import com.draretec.voice.baselib.constants.ARouterConstants
import com.draretec.voice.baselib.provider.route.IDailyTaskService
import com.draretec.voice.mine.utils.DailyTaskManager

/**
 * The route /mine/DailyTaskManager: other modules reach DailyTaskManager through it (ARouter
 * cannot create a Kotlin object, so this class carries the route and hands each call on).
 */
@Route(path = ARouterConstants.MINE_DAILYTASK_SERVICE)
class DailyTaskServiceImpl : IDailyTaskService {

    /**
     * No setup needed: all state lives in DailyTaskManager.
     */
    override fun init(context: Context?) {}

    override fun reportTask(taskType: Int, giftId: Int, giftNum: Int, anchorID: Int) {
        DailyTaskManager.reportTask(taskType, giftId, giftNum, anchorID)
    }

    /**
     * refreshTasks and refreshTaskList go to different manager methods, refresh and
     * requestDailyTask; they are not interchangeable.
     */
    override fun refreshTasks() {
        DailyTaskManager.refresh()
    }

    override fun refreshTaskList() {
        DailyTaskManager.requestDailyTask()
    }

    /**
     * Returns the manager's current list without starting a request.
     */
    override fun getTaskList(): List<TaskBean> = DailyTaskManager.getTodayTaskList()

    override fun handleTaskClick(context: Context, task: TaskBean) {
        DailyTaskManager.requestTaskPrize(context, task)
    }
}
