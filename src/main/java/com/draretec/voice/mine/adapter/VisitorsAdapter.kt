/*
 * Reuses the moment-like row binding for visitor entries, then adds the update time and registers
 * im_concern_content as a clickable child.
 */
package com.draretec.voice.mine.adapter

import android.widget.TextView
import com.chad.library.adapter.base.BaseViewHolder
import com.draretec.voice.baselib.bean.SyUserBean
import com.draretec.voice.mine.R

class VisitorsAdapter(data: List<SyUserBean>) : MomentLikeAdapter(data) {
    override fun convert(
        helper: BaseViewHolder,
        item: SyUserBean
    ) {
        super.convert(helper, item)
        //更新时间
        if (item.update_time.isNotEmpty()) {
            val timeView = helper.getView<TextView>(R.id.time)
            timeView.text = item.update_time
            helper.setVisible(R.id.time, true)
        } else {
            // An empty time makes the view invisible, which keeps its space in the row instead of
            // collapsing it.
            helper.setVisible(R.id.time, false)
        }
        // Clicks reach the adapter's item-child click listener.
        helper.addOnClickListener(R.id.im_concern_content)
    }
}
