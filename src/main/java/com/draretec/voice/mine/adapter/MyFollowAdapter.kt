/*
 * Binds MyFollowUserBean rows for the followed-users list, taking name, avatar, user id,
 * gender/age and level from the wrapped syUser. Each row also shows a select or unselect icon from
 * the bean's isSelect flag. convert only forwards to bindFollow.
 */
package com.draretec.voice.mine.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.draretec.voice.baselib.bean.SyUserBean
import com.draretec.voice.baselib.util.ImageLoader
import com.draretec.voice.baselib.widget.GenderAgeView
import com.draretec.voice.baselib.widget.SyVipLevelView
import com.draretec.voice.mine.R
import com.draretec.voice.mine.bean.MyFollowUserBean

class MyFollowAdapter(data: MutableList<MyFollowUserBean>)
    : BaseQuickAdapter<MyFollowUserBean, BaseViewHolder>(R.layout.item_my_follow, data) {

    override fun convert(helper: BaseViewHolder, item: MyFollowUserBean) {
        this.bindFollow(helper, item)
    }

    /**
     * Returns without binding anything when the holder, the bean or its syUser is null.
     */
    protected fun bindFollow(holder: BaseViewHolder?, bean: MyFollowUserBean?) {
        if (holder == null || bean == null
                || bean?.syUser == null || bean?.syUser !is SyUserBean) return
        val userBean = bean.syUser!!
        holder.setText(R.id.my_fllow_name, userBean.username)
        ImageLoader.showCircleImg(userBean.avatar_imgurl, holder.getView<ImageView>(R.id.my_fllow_avatar), R.drawable.sy_drawable_default_head_photo)
        // Always shows userid here, with no bestid fallback.
        holder.setText(R.id.my_fllow_id_content, userBean.userid.toString())
        holder.getView<GenderAgeView>(R.id.my_fllow_gender_age_layout)?.setGenderAge(userBean.gender, userBean.age)
        holder.getView<SyVipLevelView>(R.id.my_fllow_viplevel_layout)?.setLevel(userBean.level)
        // Both branches set the background, so a recycled row always matches the current isSelect;
        // a change to isSelect shows only after the row is bound again.
        if (bean.isSelect) {
            holder.getView<ImageView>(R.id.my_fllow_iv_select).setBackgroundResource(R.drawable.mine_icon_my_follow_select)
        } else {
            holder.getView<ImageView>(R.id.my_fllow_iv_select).setBackgroundResource(R.drawable.mine_icon_my_follow_unselect)
        }
    }

}
