package com.draretec.voice.baselib.provider.route

import com.alibaba.android.arouter.facade.template.IProvider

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
}
