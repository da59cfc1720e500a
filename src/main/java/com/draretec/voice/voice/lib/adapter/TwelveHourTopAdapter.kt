/*
 * Binds a ranked list of users into voice_twelve_top_user_item_view rows showing rank number, sum
 * with a 蜜糖 suffix, name, avatar with an optional frame, gender and age, VIP level and a live
 * marker. convert forwards each row to bindRankItem, which also attaches its own row click
 * listener. A user with a room opens that chat room. Otherwise a person home fragment is opened
 * through ARouter, but only when ActionGuard.checkAction returns false.
 */
package com.draretec.voice.voice.lib.adapter

import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout

import com.alibaba.android.arouter.launcher.ARouter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.draretec.voice.baselib.base.BaseFragment
import com.draretec.voice.baselib.base.BaseFragmentActivity
import com.draretec.voice.baselib.bean.SyUserBean
import com.draretec.voice.baselib.constants.CommonConstants
import com.draretec.voice.baselib.util.ImageLoader
import com.draretec.voice.baselib.util.LogUtils2
import com.draretec.voice.baselib.widget.GenderAgeView
import com.draretec.voice.baselib.widget.SyVipLevelView
import com.draretec.voice.gift.lib.SyAvatarBoxLoader
import com.draretec.voice.voice.lib.R
import com.draretec.voice.voice.lib.ui.ChatRoomActivity
import com.draretec.voice.voice.lib.utils.ActionGuard

class TwelveHourTopAdapter constructor(data: List<SyUserBean>) : BaseQuickAdapter<SyUserBean, BaseViewHolder>(R.layout.voice_twelve_top_user_item_view, data) {

    override fun convert(helper: BaseViewHolder?, item: SyUserBean) {
        bindRankItem(helper, item)
    }

    protected fun bindRankItem(helper: BaseViewHolder?, item: SyUserBean) {
        helper?.let {
            LogUtils2.log("convert adapterPosition=" + it.adapterPosition + "  oldPosition=" + it.oldPosition + " layoutPosition=" + it.layoutPosition + "  ")
            // The rank label is offset from the adapter position by 3, so adapter position 0 is
            // labeled 3 and position 10 is labeled 13.
            val position = helper.adapterPosition + 3
            // Once the label would pass 999, for example at adapter position 997, the method
            // returns before setting any field of that row.
            if (position > 999) return
            helper.setText(R.id.voice_rank_number, (position).toString())
                    .setText(R.id.voice_rank_value, item.sum.toString() + "蜜糖")
                    .setText(R.id.voice_rank_name, item.username)
            ImageLoader.showCircleImg(item.avatar_imgurl, helper.getView(R.id.voice_rank_avatar), R.drawable.sy_drawable_default_head_photo)
            // When no frame matches avatarbox, or the frame has no icon, an empty url is passed,
            // with iv_transparent as the placeholder.
            val iconUrl = SyAvatarBoxLoader.getAvatarBoxByID(item.avatarbox)?.icon
                    ?: ""
            ImageLoader.showImg(iconUrl, helper.getView(R.id.voice_rank_avatar_boarder), R.drawable.iv_transparent)

            var genderView = helper.getView<GenderAgeView>(R.id.voice_rank_gender_view)
            genderView.setGenderAge(item.gender, item.age)

            // The true flag keeps the level view visible.
            helper.setGone(R.id.voice_rank_level_view, true)
            val vipView = helper.getView<SyVipLevelView>(R.id.voice_rank_level_view)
            vipView.setLevel(item.level)

            val itemView = helper.getView<RelativeLayout>(R.id.im_concern_content)
            // A new listener is set on every bind and captures this row's item, so a recycled view
            // opens the user it currently shows.
            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    if(item.streamer_roomid > 0) {
                        ChatRoomActivity.load(item.streamer_roomid.toString(), "hour_top")
                    } else {
                        if (!ActionGuard.checkAction()) {
                            // The fragment is built only to take its class name for
                            // BaseFragmentActivity. If the route result is not a BaseFragment, the
                            // cast yields null and nothing opens.
                            val fragment = ARouter.getInstance().build("/voice/PersonHomeFragment").navigation() as? BaseFragment
                            fragment?.let {
                                val bundle = Bundle()
                                // The target fragment reads the user id from its arguments under
                                // PERSON_KEY_USER_ID.
                                bundle.putInt(CommonConstants.PERSON_KEY_USER_ID, item.userid)
                                BaseFragmentActivity.startWithArguments(view!!.context, it.javaClass.name, bundle)
                            }
                        }
                    }
                }
            })
            // The model level view is hidden for every row.
            helper.setGone(R.id.voice_rank_modellevel_view, false)

            // setVisible switches between visible and invisible, so the live icon keeps its space
            // in the layout when hidden.
            if (item.is_streamer == 1 && item.streamer_roomid > 0) {
                helper.setVisible(R.id.voice_rank_iv_live, true)
            } else {
                helper.setVisible(R.id.voice_rank_iv_live, false)
            }
        }
    }
}
