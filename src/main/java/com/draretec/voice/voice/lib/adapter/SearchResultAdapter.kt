/*
 * Renders user search results into im_concern_list_item_view rows showing name, avatar, display
 * id, a gender and age badge, a VIP level and an in-room indicator. convert hands each row to
 * bindSearchItem. The content area and the room indicator are registered as child clicks, so the
 * host tells them apart by view id.
 */
package com.draretec.voice.voice.lib.adapter

import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.draretec.voice.baselib.bean.SyUserBean
import com.draretec.voice.baselib.util.DensityUtils
import com.draretec.voice.baselib.util.ImageLoader
import com.draretec.voice.baselib.widget.GenderAgeView
import com.draretec.voice.baselib.widget.SyVipLevelView
import com.draretec.voice.voice.lib.R

class SearchResultAdapter constructor(data: List<SyUserBean>) : BaseQuickAdapter<SyUserBean, BaseViewHolder>(R.layout.im_concern_list_item_view, data) {

    override fun convert(helper: BaseViewHolder, item: SyUserBean) {
        bindSearchItem(helper, item)
    }

    protected fun bindSearchItem(helper: BaseViewHolder, item: SyUserBean) {

        helper.setText(R.id.im_name, item.username)
                .addOnClickListener(R.id.im_concern_content)
        ImageLoader.showCircleImg(item.avatar_imgurl, helper.getView(R.id.avatar), R.drawable.sy_drawable_default_head_photo)
        // bestid is shown unless it is 0, in which case userid is shown.
        helper.setText(R.id.im_id_content, (if (item.bestid == 0) item.userid else item.bestid).toString())

        val genderView = helper.getView<GenderAgeView>(R.id.im_ll_gender_age_layout)
        // The badge and the level are set only when the layout yields these views.
        genderView?.let {
            it.setGenderAge(item.gender, item.age)
        }
        val vipView = helper.getView<SyVipLevelView>(R.id.im_ll_viplevel_layout)
        vipView?.let {
            it.setLevel(item.level)
        }

        // The setGone flag means visible. A streamer with streamer_roomid above 0 shows the
        // indicator and caps the name at 100dp to leave it space. Anyone else, including
        // is_streamer 1 with roomid 0, hides it and gets 200dp.
        if (item.is_streamer == 1 && item.streamer_roomid > 0) {
            helper.setGone(R.id.im_ll_online_in_room, true)
            helper.getView<TextView>(R.id.im_name).maxWidth = DensityUtils.dp2px(100f)
        } else {
            helper.setGone(R.id.im_ll_online_in_room, false)
            helper.getView<TextView>(R.id.im_name).maxWidth = DensityUtils.dp2px(200f)
        }
        helper.addOnClickListener(R.id.im_ll_online_in_room)
    }
}
