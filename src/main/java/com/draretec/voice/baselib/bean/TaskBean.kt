package com.draretec.voice.baselib.bean

/**
 * One daily task as /sales/dailytask/list sends it: its id (used to claim the reward) and status
 * (1 not finished, 2 reward can be claimed, 3 reward claimed). The sign-in task is made locally
 * with a title and showAmount instead.
 */
data class TaskBean(
        var id: Int = 0,
        var status: Int = 0,
        var title: String? = null,
        var showAmount: Boolean = false
)
