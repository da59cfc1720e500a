/*
 * One row model for the daily-task list, where the item type picks the row layout, and a set title
 * marks the locally made sign-in task. name defaults to title, so a sign-in task built with only a
 * title shows that title as its name.
 */
package com.draretec.voice.baselib.bean

import com.chad.library.adapter.base.entity.MultiItemEntity

/**
 * One daily task as /sales/dailytask/list sends it: its id (used to claim the reward), name, icon,
 * progress (complete_num of complete_criteria), reward text and status (1 not finished, 2 reward
 * can be claimed, 3 reward claimed). The sign-in task is made locally with a title and showAmount
 * instead; its name is its title and it takes the sign-in row (item type 1, tasks 0).
 */
data class TaskBean(
        var id: Int = 0,
        var status: Int = 0,
        var title: String? = null,
        var showAmount: Boolean = false,
        var name: String? = title,
        var icon: String? = null,
        var complete_num: Int = 0,
        var complete_criteria: Int = 0,
        var rewards: String? = null
) : MultiItemEntity {
    override fun getItemType(): Int = if (title != null) 1 else 0

    /** The sign-in task (made locally with its title): its row opens the hezi sign-in page. */
    val isSign: Boolean get() = title != null
}
