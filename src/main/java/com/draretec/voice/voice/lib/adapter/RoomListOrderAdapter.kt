/*
 * Binds each order entry of the horizontal strip that RoomListAdapter embeds in its order row.
 * Holders are sized from the screen width once, at creation, and convert then fills the avatar,
 * user name, live indicator and at most two skill labels. Taps on item_order_bg are passed as
 * child clicks to the listener RoomListAdapter registers, which opens the person page or the login
 * screen.
 */
package com.draretec.voice.voice.lib.adapter

import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.le.a.config.AppConfig
import com.draretec.voice.baselib.util.DensityUtils
import com.draretec.voice.baselib.util.ImageLoader
import com.draretec.voice.voice.lib.R
import com.draretec.voice.voice.lib.bean.OrderSimpleBean

class RoomListOrderAdapter(data: List<OrderSimpleBean>)
            : BaseQuickAdapter<OrderSimpleBean, BaseViewHolder>(R.layout.item_order_page_home, data) {

    override fun onCreateDefViewHolder(parent: ViewGroup?, viewType: Int): BaseViewHolder {
        // The avatar is square, two fifths of the screen minus 10dp. For example, 1080px at
        // density 3 gives (1080 - 30) * 2 / 5 = 420 px.
        val roomListWidth = (AppConfig.screenWidth - DensityUtils.dp2px( 10f)) * 2 / 5
        val baseHolder = super.onCreateDefViewHolder(parent, viewType)
        var layoutParams = RelativeLayout.LayoutParams(roomListWidth, roomListWidth)
        baseHolder.getView<ImageView>(R.id.item_order_home_avator).layoutParams = layoutParams
        // The background matches the avatar width and is 65dp taller, so 420 + 195 = 615 px in the
        // same example.
        var bgLayoutHeight = roomListWidth + DensityUtils.dp2px(65f)
        var bgLayoutParams = RelativeLayout.LayoutParams(roomListWidth, bgLayoutHeight)
        baseHolder.getView<RelativeLayout>(R.id.item_order_bg).layoutParams = bgLayoutParams
        return baseHolder
    }

    /**
     * Every item field is read through safe calls, so a null item or userinfo passes nulls to the
     * loader and setText instead of throwing.
     */
    override fun convert(helper: BaseViewHolder?, item: OrderSimpleBean?) {
        helper?.let {
            ImageLoader.showCircleOrRoundedImg(item?.userinfo?.avatar_imgurl,
                it.getView(R.id.item_order_home_avator),
                DensityUtils.dp2px(6f))
            it.setText(R.id.item_order_home_user_name, item?.userinfo?.username)
            ImageLoader.showLocalGifImg(R.drawable.icon_hot_num_gif,
                it.getView(R.id.item_order_live_icon),
                R.drawable.icon_hot_num_gif)
            // setVisible switches between VISIBLE and INVISIBLE, so a hidden live layout still
            // takes up its space.
            if(item?.liveStatus == 1){ //显示直播状态
                helper?.setVisible(R.id.item_order_live_layout, true)
            }else{
                helper?.setVisible(R.id.item_order_live_layout, false)
            }

            // At most the first two skills are shown. Sizes 2 and above fill both labels, so three
            // skills show indexes 0 and 1. Size 1 hides the second label, and an empty or null
            // list hides both.
            when (item?.skillInfo?.size) {
                2 -> {
                    helper?.setText(R.id.item_order_home_skill_1, item?.skillInfo?.get(0)?.skillName)
                    helper?.setVisible(R.id.item_order_home_skill_1, true)
                    helper?.setText(R.id.item_order_home_skill_2, item?.skillInfo?.get(1)?.skillName)
                    helper?.setVisible(R.id.item_order_home_skill_2, true)
                }
                1 -> {
                    helper?.setText(R.id.item_order_home_skill_1, item?.skillInfo?.get(0)?.skillName)
                    helper?.setVisible(R.id.item_order_home_skill_1, true)
                    helper?.setVisible(R.id.item_order_home_skill_2, false)
                }
                0, null -> {
                    helper?.setVisible(R.id.item_order_home_skill_1, false)
                    helper?.setVisible(R.id.item_order_home_skill_2, false)
                }
                else -> {
                    helper?.setText(R.id.item_order_home_skill_1, item?.skillInfo?.get(0)?.skillName)
                    helper?.setVisible(R.id.item_order_home_skill_1, true)
                    helper?.setText(R.id.item_order_home_skill_2, item?.skillInfo?.get(1)?.skillName)
                    helper?.setVisible(R.id.item_order_home_skill_2, true)
                }
            }
        }
        // Sits outside the let and runs on every bind, so the outer adapter's listener receives
        // the tapped order's position.
        helper?.addOnClickListener(R.id.item_order_bg)

    }

}
