/*
 * Binds each SyUserBean to one item_moment_like row: name, circular avatar with a default head
 * image, display id, gender/age, VIP level, and an in-room indicator. convert only forwards to
 * bindUser, which is protected in an open class so subclasses can call the same binding. The
 * name's width cap depends on whether the room indicator is shown.
 */
package com.draretec.voice.mine.adapter

import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.draretec.voice.baselib.bean.SyUserBean
import com.draretec.voice.baselib.util.DensityUtils
import com.draretec.voice.baselib.util.ImageLoader
import com.draretec.voice.baselib.widget.GenderAgeView
import com.draretec.voice.baselib.widget.SyVipLevelView
import com.draretec.voice.mine.R

open class MomentLikeAdapter(data: List<SyUserBean>)
    : BaseQuickAdapter<SyUserBean, BaseViewHolder>(R.layout.item_moment_like, data) {

    override fun convert(helper: BaseViewHolder, item: SyUserBean) {
        this.bindUser(helper, item)
    }

    protected fun bindUser(helper: BaseViewHolder, bean: SyUserBean) {
        helper.setText(R.id.im_name, bean.username)
        ImageLoader.showCircleImg(bean.avatar_imgurl, helper.getView<ImageView>(R.id.avatar), R.drawable.sy_drawable_default_head_photo)
        // Shows bestid unless it is 0, then falls back to userid; e.g. bestid 0 and userid 1234
        // give "1234", while bestid 88 gives "88".
        helper.setText(R.id.im_id_content, if (bean.bestid == 0) bean.userid.toString() else bean.bestid.toString())
        helper.getView<GenderAgeView>(R.id.im_ll_gender_age_layout)?.setGenderAge(bean.gender, bean.age)
        helper.getView<SyVipLevelView>(R.id.im_ll_viplevel_layout)?.setLevel(bean.level)
        // Both conditions are needed: a streamer whose streamer_roomid is 0 takes the else branch
        // and the indicator is hidden.
        if (bean.is_streamer == 1 && bean.streamer_roomid > 0) {
            helper.setGone(R.id.im_ll_online_in_room, true)
            // Both branches set maxWidth because row views are recycled; the 100dp cap leaves
            // space beside the visible room indicator, otherwise the name may use 200dp.
            helper.getView<TextView>(R.id.im_name).maxWidth = DensityUtils.dp2px(100f)
        } else {
            helper.setGone(R.id.im_ll_online_in_room, false)
            helper.getView<TextView>(R.id.im_name).maxWidth = DensityUtils.dp2px(200f)
        }
        // Registered on every bind so the adapter's child-click callback receives taps on the room
        // indicator.
        helper.addOnClickListener(R.id.im_ll_online_in_room)
    }

}
