/*
 * Binds MomentMsgBean rows that show an interaction on the user's moment. The commenter's name,
 * gender/age, level and avatar come from userinfo_comment, with 0 or null used when it is absent.
 * bean.type picks the reply line: "1" shows the comment text and "2" shows a fixed like label with
 * a heart, and both show an unread badge from interact_count. The right side previews the moment:
 * first picture, else video cover, else its text. convert only forwards to bindMessage, and the
 * whole row is registered for child clicks.
 */
package com.draretec.voice.mine.adapter

import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.draretec.voice.baselib.util.DensityUtils
import com.draretec.voice.baselib.util.ImageLoader
import com.draretec.voice.baselib.widget.GenderAgeView
import com.draretec.voice.baselib.widget.SyVipLevelView
import com.draretec.voice.mine.R
import com.draretec.voice.mine.bean.MomentMsgBean

class MomentMessageAdapter(data: MutableList<MomentMsgBean>)
    : BaseQuickAdapter<MomentMsgBean, BaseViewHolder>(R.layout.mine_item_message_moment, data) {

    override fun convert(helper: BaseViewHolder, item: MomentMsgBean) {
        this.bindMessage(helper, item)
    }

    protected fun bindMessage(helper: BaseViewHolder, bean: MomentMsgBean) {
        helper.setText(R.id.name, bean.userinfo_comment?.username)
                .addOnClickListener(R.id.item_message_moment)
        // With no userinfo_comment, gender, age and level all fall back to 0.
        helper.getView<GenderAgeView>(R.id.im_ll_gender_age_layout)?.setGenderAge(bean.userinfo_comment?.gender ?: 0, bean.userinfo_comment?.age ?: 0)
        helper.getView<SyVipLevelView>(R.id.im_ll_viplevel_layout)?.setLevel(bean.userinfo_comment?.level ?: 0)
        ImageLoader.showCircleImg(bean.userinfo_comment?.avatar_imgurl, helper.getView<ImageView>(R.id.avatar), R.drawable.sy_drawable_default_head_photo)
        // Type "1" is a comment: its text goes in the reply line with a 196dp cap and the heart
        // hidden.
        if (bean.type == "1") {
            helper.setText(R.id.moment_msg_reply, bean.comment_content)
            helper.getView<TextView>(R.id.moment_msg_reply).maxWidth = DensityUtils.dp2px(196f)
            helper.setVisible(R.id.heart,false)
            // Badge is shown only for a positive count, e.g. 3 shows "3"; 0 or below hides it.
            if (bean.interact_count > 0) {
                helper.setVisible(R.id.moment_msg_unread, true)
                helper.setText(R.id.moment_msg_unread, bean.interact_count.toString())
            } else {
                helper.setVisible(R.id.moment_msg_unread, false)
            }
        } else if (bean.type == "2") {
            if (bean.userinfo_comment != null){
                helper.setText(R.id.moment_msg_reply, "赞了你的动态")
                helper.getView<TextView>(R.id.moment_msg_reply).maxWidth = DensityUtils.dp2px(180f)
                helper.setVisible(R.id.heart,true)
            }
            if (bean.interact_count > 0) {
                helper.setVisible(R.id.moment_msg_unread, true)
                helper.setText(R.id.moment_msg_unread, bean.interact_count.toString())
            } else {
                helper.setVisible(R.id.moment_msg_unread, false)
            }
        }
        // interact_time is shown as given, with no formatting here.
        helper.setText(R.id.moment_msg_time, bean.interact_time)
        // A non-empty pic_1 wins over video_cover; e.g. pic_1 "" with a non-empty video_cover
        // falls to the video branch.
        if (bean?.moment?.pic_1 != null && bean?.moment?.pic_1!!.isNotEmpty()) {
            helper.setVisible(R.id.media_type, true)
            helper.setImageResource(R.id.media_type, R.drawable.moment_media_img)
            helper.setVisible(R.id.moment_img_first,true)
            helper.setVisible(R.id.moment_msg_content,false)
            ImageLoader.showImg(bean?.moment?.pic_1, helper.getView<ImageView>(R.id.moment_img_first))
            ImageLoader.showRoundedCornerImg(bean?.moment?.pic_1, helper.getView<ImageView>(R.id.moment_img_first), 10)
        } else if (bean?.moment?.video_cover != null && bean.moment?.video_cover!!.isNotEmpty()) {
            helper.setVisible(R.id.media_type, true)
            helper.setImageResource(R.id.media_type, R.drawable.moment_media_video)
            helper.setVisible(R.id.moment_img_first,true)
            helper.setVisible(R.id.moment_msg_content,false)
            ImageLoader.showRoundedCornerImg(bean?.moment?.video_cover, helper.getView<ImageView>(R.id.moment_img_first), 10)
        } else {
            // With neither picture nor cover, the icon and thumbnail are hidden and the moment's
            // text is shown instead.
            helper.setVisible(R.id.media_type, false)
            helper.setVisible(R.id.moment_img_first,false)
            helper.setVisible(R.id.moment_msg_content,true)
            helper.setText(R.id.moment_msg_content, bean?.moment?.content)
        }

    }

}
