/*
 * Renders a gift picker grid whose level badge depends on giftType. Backpack gifts (4) show a
 * count, love gifts (5) show a level, and others show a negative PK score or a VIP level. One gift
 * at a time is highlighted: setSelectGift stores it and redraws every row, and convert compares
 * each item against it.
 */
package com.draretec.voice.voice.lib.adapter

import android.graphics.Color
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.draretec.voice.baselib.util.ImageLoader
import com.draretec.voice.baselib.util.LogUtils2
import com.draretec.voice.message.center.lib.bean.GiftBean
import com.draretec.voice.voice.lib.R

/**
 * giftType is public and mutable. Changing it has no effect on rows already drawn until they are
 * bound again.
 */
class ChatRoomGiftsAdapter(data: List<GiftBean>, var giftType: Int) : BaseQuickAdapter<GiftBean, BaseViewHolder>(R.layout.item_chatroom_gifts, data) {

    /**
     * Held only for comparison. Null means no row is highlighted.
     */
    private var mSelectGift: GiftBean? = null

    override fun convert(helper: BaseViewHolder, item: GiftBean) {
        // 4: 背包礼物
        if (giftType == 4 && item.nums <= 0) {
            LogUtils2.log("ChatRoomGiftsAdapter GiftPackage but empty name:${item.name} num:${item.nums}")
            helper.setGone(R.id.item_chatroom_gifts_layout, false)
            return
        }
        val id = R.id.item_chatroom_gifts_layout
        // Rows are recycled, so a cell hidden for an empty backpack gift must be shown again here.
        helper.setGone(id, true)
        val giftid = item.giftid

        val bgId = when {
            // Both giftid and currentType must match, so the same gift id under another
            // currentType is not highlighted.
            mSelectGift != null && giftid == mSelectGift?.giftid && item.currentType == mSelectGift?.currentType -> R.drawable.iv_chatroom_gift_selected_bg
            else -> R.drawable.iv_chatroom_gift_unselected_bg
        }

        helper.setBackgroundRes(id, bgId)

        helper.setText(R.id.item_chatroom_gifts_tv_name, item.name)

        when (giftType) {
            // 背包礼物
            4 -> {
                helper.setGone(R.id.item_chatroom_gifts_tv_level, true)
                helper.setText(R.id.item_chatroom_gifts_tv_level, "X ${item.nums}")
                helper.setTextColor(R.id.item_chatroom_gifts_tv_level, Color.parseColor("#FFFFFFFF"))
                helper.setBackgroundRes(R.id.item_chatroom_gifts_tv_level, R.drawable.iv_chatroom_gift_num)
            }
            // 爱心礼物
            5 -> {
                helper.setGone(R.id.item_chatroom_gifts_tv_level, true)
                helper.setText(R.id.item_chatroom_gifts_tv_level, "${item.vip_level}级")
                helper.setTextColor(R.id.item_chatroom_gifts_tv_level, Color.parseColor("#FFFFFFFF"))
                helper.setBackgroundRes(R.id.item_chatroom_gifts_tv_level, R.drawable.iv_chatroom_gift_love)
            }
            else -> {
                // A negative score takes priority over the VIP level: for example, -5 is shown as
                // "-5" in blue on the minus background.
                if (item.pk_score < 0) {
                    //负积分
                    helper.setGone(R.id.item_chatroom_gifts_tv_level, true)
                    helper.setText(R.id.item_chatroom_gifts_tv_level, "${item.pk_score}")
                    helper.setTextColor(R.id.item_chatroom_gifts_tv_level, Color.parseColor("#FF1BC3EB"))
                    helper.setBackgroundRes(R.id.item_chatroom_gifts_tv_level, R.drawable.iv_chatroom_gift_minus)
                } else {

                    /**
                     * 0级时隐藏等级TextView
                     * 其他的直接显示
                     */
                    helper.setGone(R.id.item_chatroom_gifts_tv_level, item.vip_level != 0)
                    // The text is set even when the badge is hidden, so a recycled row carries no
                    // stale level.
                    helper.setText(R.id.item_chatroom_gifts_tv_level, "${item.vip_level}级")

                    helper.setTextColor(R.id.item_chatroom_gifts_tv_level, Color.parseColor("#FFFFFFFF"))
                    helper.setBackgroundRes(R.id.item_chatroom_gifts_tv_level, R.drawable.iv_chatroom_gift_vip)
                }
            }
        }

        helper.setText(R.id.item_chatroom_gifts_tv_price, "${item.price}蜜豆")

        val icon = item.icon
        ImageLoader.showImg(icon, helper.getView(R.id.item_chatroom_gifts_icon), R.drawable.base_default_gift_bg)
    }

    /**
     * Passing null clears the highlight. The full refresh rebinds every row, so the old
     * selection's background is reset as well.
     */
    fun setSelectGift(giftBean: GiftBean?) {
        mSelectGift = giftBean
        notifyDataSetChanged()
    }
}
