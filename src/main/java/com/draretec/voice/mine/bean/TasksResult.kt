/*
 * Wraps today's tasks; list is null when the answer carries none.
 */
package com.draretec.voice.mine.bean

import com.draretec.voice.baselib.bean.TaskBean

/**
 * Answer of /sales/dailytask/list: today's tasks.
 */
class TasksResult {
    var list: List<TaskBean>? = null
}
