/*
 * Extends the common task adapter. After the shared binding, rows of view type 0 get a status
 * label: 1 is to do, 2 is claim and 3 is claimed. Any other status keeps whatever text
 * super.convert left.
 */
package com.draretec.voice.mine.adapter

import com.chad.library.adapter.base.BaseViewHolder
import com.draretec.voice.baselib.bean.TaskBean
import com.draretec.voice.common.R
import com.draretec.voice.common.widget.TaskAdapter as CommonTaskAdapter

class TaskAdapter(data: List<TaskBean>) : CommonTaskAdapter(data) {

    override fun convert(helper: BaseViewHolder, task: TaskBean) {
        super.convert(helper, task)
        if (helper.getItemViewType() == 0) {
            when (task.status) {
                1 -> helper.setText(R.id.task_state, "去完成")
                2 ->  helper.setText(R.id.task_state, "领取")
                3 -> helper.setText(R.id.task_state, "已领取")
            }
        }
    }
}
