/*
 * Binds task-list rows in two layouts, chosen by each TaskBean's item type. Types are registered
 * with their layouts in init, and convert then fills each row's views. A task row's status picks
 * either a claim button, with its own background, text colour and label, or a done icon. The
 * task_state view is registered for child clicks, so the host's listener receives taps on it.
 */
package com.draretec.voice.common.widget

import android.graphics.Color
import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.draretec.voice.baselib.bean.TaskBean
import com.draretec.voice.baselib.util.ImgLoader as ImageLoader
import com.draretec.voice.common.R

open class TaskAdapter(
        data: List<TaskBean>
) : BaseMultiItemQuickAdapter<TaskBean, BaseViewHolder>(data) {

    /**
     * Item types must be mapped to layouts before any row is bound; the base adapter reads the
     * type from each TaskBean.
     */
    init {
        // item type 1: sign-in row, 0: task row
        addItemType(1, R.layout.mine_item_sign)
        addItemType(0, R.layout.mine_item_task)
    }

    override fun convert(helper: BaseViewHolder, task: TaskBean) {
        // Done for both row types, so any task_state view in either layout reports clicks to the
        // adapter's child click listener.
        helper.addOnClickListener(R.id.task_state)
        when (helper.itemViewType) {
            1 -> {
                helper.setText(R.id.task_name, task.name)
            }
            else -> {
                ImageLoader.showCircleImg(task.icon, helper.getView(R.id.task_icon))
                helper.setText(R.id.task_name, task.name)
                // For example, complete_num 2 and complete_criteria 5 show "2/5".
                helper.setText(R.id.task_progress, "${task.complete_num}/${task.complete_criteria}")
                // A null reward shows empty text, so a reused row does not keep the previous row's
                // prize.
                helper.setText(R.id.task_prize, task.rewards ?: "")
                // status 1: not finished, 2: reward can be claimed, 3: reward claimed
                if (task.status == 1 || task.status == 2) {
                    helper.getView<View>(R.id.task_state_icon).visibility = View.GONE
                    helper.getView<View>(R.id.task_state).visibility = View.VISIBLE
                    if (task.status == 1) {
                        // Both branches set background and colour because rows are reused, so a
                        // view last bound at status 2 does not stay white.
                        helper.getView<View>(R.id.task_state).setBackgroundResource(R.drawable.iv_task_prize_disable)
                        helper.getView<TextView>(R.id.task_state).setTextColor(Color.GRAY)
                    } else {
                        helper.getView<View>(R.id.task_state).setBackgroundResource(R.drawable.iv_task_prize)
                        helper.getView<TextView>(R.id.task_state).setTextColor(Color.WHITE)
                    }
                } else {
                    helper.getView<View>(R.id.task_state_icon).visibility = View.VISIBLE
                    helper.getView<View>(R.id.task_state).visibility = View.GONE
                }
                // Values outside 1 to 3 leave the old text, but the button is hidden for them.
                when (task.status) {
                    1 -> helper.setText(R.id.task_state, "未完成")
                    2 -> helper.setText(R.id.task_state, "领取")
                    3 -> helper.setText(R.id.task_state, "已领取")
                }
            }
        }
    }
}
