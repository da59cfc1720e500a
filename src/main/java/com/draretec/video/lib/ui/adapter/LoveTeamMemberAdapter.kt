/*
 * Binds each fan-club member record to one row: a circular avatar with a default head image as
 * placeholder, the name, the close_score text, and a SyTrueLoveView that pairs one adapter-wide
 * name with the member's own level. That shared name lives on the adapter and is only changed
 * through setFansLoveName.
 */
package com.draretec.video.lib.ui.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.draretec.video.lib.R
import com.draretec.video.lib.bean.LoveTeamFansBean
import com.draretec.voice.baselib.util.ImgLoader as ImageLoader
import com.draretec.voice.baselib.widget.SyTrueLoveView

class LoveTeamMemberAdapter(dataList: MutableList<LoveTeamFansBean>) : BaseQuickAdapter<LoveTeamFansBean, BaseViewHolder>(R.layout.item_love_team_member, dataList) {

    override fun convert(holder: BaseViewHolder?, bean: LoveTeamFansBean?) {
        // A null holder or bean skips the whole bind, so a recycled row keeps whatever it last
        // showed.
        if (holder != null && bean != null) {
            ImageLoader.showCircleImg(bean.avatar_image, holder.getView<ImageView>(R.id.love_team_member_icon), R.drawable.sy_drawable_default_head_photo)
            holder.setText(R.id.love_team_member_title, bean.name)
            holder.setText(R.id.love_team_member_qmd_num, bean.close_score)

            holder.getView<SyTrueLoveView>(R.id.love_team_member_action).setNameAndLevel(fansLoveName, bean.level)
            // Click events for the whole row layout reach the owner through the adapter's
            // item-child click listener rather than a plain item click.
            holder.addOnClickListener(R.id.love_team_member_layout)
        }
    }

    /**
     * Read on every bind, so rows already on screen keep the old name until they are bound again;
     * nothing here calls notify.
     */
    private var fansLoveName = ""

    fun setFansLoveName(name: String) {
        fansLoveName = name
    }
}
