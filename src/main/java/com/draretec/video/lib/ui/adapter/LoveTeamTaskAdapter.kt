/*
 * Binds each fan-club task to one row: title, description, a progress counter, an action label
 * picked by task_type, an icon, and either the action button or a finish text with rewards,
 * depending on status. Because rows are recycled, every branch sets visibility explicitly. The
 * caller handles taps on the action view through the adapter's child click listener.
 */
package com.draretec.video.lib.ui.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.draretec.video.lib.R
import com.draretec.video.lib.bean.LoveTeamTaskBean
import com.draretec.voice.baselib.util.ImgLoader as ImageLoader

class LoveTeamTaskAdapter(dataList: MutableList<LoveTeamTaskBean>) : BaseQuickAdapter<LoveTeamTaskBean, BaseViewHolder>(R.layout.item_love_team_task, dataList) {
    override fun convert(holder: BaseViewHolder?, bean: LoveTeamTaskBean?) {
        holder?.setText(R.id.love_team_task_title, bean?.name)
        holder?.setText(R.id.love_team_task_annotation, bean?.des)
        // Renders progress as, for example, complete_num 2 and complete_criteria 5 giving "(2/5)".
        // A null bean gives "(null/null)".
        holder?.setText(R.id.love_team_task_rate, "(${bean?.complete_num}/${bean?.complete_criteria})")
        // Types 1 to 4 each set their own label and keep the progress counter visible, while type
        // 5 sets its label and hides the counter. Any other value, or a null bean, leaves the
        // label and the counter visibility as the recycled row last had them.
        when (bean?.task_type) {
            1 -> {
                holder?.setText(R.id.love_team_task_action, "去观看")
                holder?.setGone(R.id.love_team_task_rate, false)
            }
            2 -> {
                holder?.setText(R.id.love_team_task_action, "去聊天")
                holder?.setGone(R.id.love_team_task_rate, false)
            }
            3 -> {
                holder?.setText(R.id.love_team_task_action, "去关注")
                holder?.setGone(R.id.love_team_task_rate, false)
            }
            4 -> {
                holder?.setText(R.id.love_team_task_action, "去分享")
                holder?.setGone(R.id.love_team_task_rate, false)
            }
            5 -> {
                holder?.setText(R.id.love_team_task_action, "去打赏")
                holder?.setGone(R.id.love_team_task_rate, true)
            }
        }
        // The holder is asserted non-null here, so a null holder throws at this point, after the
        // earlier safe calls did nothing.
        ImageLoader.showCircleImg(bean?.icon, holder?.getView<ImageView>(R.id.love_team_task_icon)!!)
        // Status 2 hides the action and shows the rewards in the finish view. Every other status,
        // including a null bean, restores the action and blanks the finish text, so a recycled row
        // cannot keep a stale reward.
        if (bean != null && bean.status == 2) {
            holder?.getView<TextView>(R.id.love_team_task_action)?.visibility = View.GONE
            holder?.getView<TextView>(R.id.love_team_task_finish)?.visibility = View.VISIBLE
            holder?.setText(R.id.love_team_task_finish, bean.rewards)
        } else {
            holder?.getView<TextView>(R.id.love_team_task_action)?.visibility = View.VISIBLE
            holder?.getView<TextView>(R.id.love_team_task_finish)?.visibility = View.GONE
            holder?.setText(R.id.love_team_task_finish, "")
        }
        // Registered whether or not the action is visible, but a hidden view receives no taps.
        holder?.addOnClickListener(R.id.love_team_task_action)
    }
}
