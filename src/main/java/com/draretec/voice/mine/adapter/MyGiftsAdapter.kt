/*
 * Binds each GiftBean to an item_mine_gifts row, picking the look of the level badge from the
 * adapter-wide giftType and the item's own count, pk_score and vip_level. giftType is read on
 * every bind, so a change only shows once rows are rebound. setSelectGift stores a selection and
 * forces a full rebind.
 */
package com.draretec.voice.mine.adapter

import android.graphics.Color
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.draretec.voice.baselib.util.ImageLoader
import com.draretec.voice.baselib.util.LogUtils2
import com.draretec.voice.message.center.lib.bean.GiftBean
import com.draretec.voice.mine.R

class MyGiftsAdapter (
        data: List<GiftBean>,
        var giftType: Int
) : BaseQuickAdapter<GiftBean, BaseViewHolder>(R.layout.item_mine_gifts, data) {

    override fun convert(helper: BaseViewHolder, item: GiftBean) {
        // In package mode (giftType 4), a gift with a count of zero or less hides its whole layout
        // and skips the rest of the bind. Rows are recycled, so the next statement must show the
        // layout again for every other item.
        if (giftType == 4 && item.nums <= 0) {
            //如果该礼物无数量可用
            LogUtils2.log("ChatRoomGiftsAdapter GiftPackage but empty name:" + item.name + " num:" + item.nums)
            helper.setGone(R.id.item_chatroom_gifts_layout, false)
            return
        }

        helper.setGone(R.id.item_chatroom_gifts_layout, true)
        helper.setText(R.id.item_chatroom_gifts_tv_name, item.name)
        // Badge choice: type 4 shows the count and type 5 the vip level. Any other type shows a
        // negative pk_score, else the vip level. For example, giftType 1 with pk_score -20 shows
        // "-20" in blue on the minus background.
        when (giftType) {
            4 -> {
                //礼物包里面的物品
                helper.setGone(R.id.item_chatroom_gifts_tv_level, true)
                helper.setText(R.id.item_chatroom_gifts_tv_level, "X " + item.nums)
                helper.setTextColor(R.id.item_chatroom_gifts_tv_level, Color.parseColor("#FFFFFFFF"))
                helper.setBackgroundRes(R.id.item_chatroom_gifts_tv_level, R.drawable.iv_chatroom_gift_num)
            }

            else -> if (giftType == 5) {
                helper.setGone(R.id.item_chatroom_gifts_tv_level, true)
                helper.setText(R.id.item_chatroom_gifts_tv_level, item.vip_level.toString() + "级")
                helper.setTextColor(R.id.item_chatroom_gifts_tv_level, Color.parseColor("#FFFFFFFF"))
                helper.setBackgroundRes(R.id.item_chatroom_gifts_tv_level, R.drawable.iv_chatroom_gift_love)
            } else if (item.pk_score < 0) {
                helper.setGone(R.id.item_chatroom_gifts_tv_level, true)
                helper.setText(R.id.item_chatroom_gifts_tv_level, item.pk_score.toString())
                helper.setTextColor(R.id.item_chatroom_gifts_tv_level, Color.parseColor("#FF1BC3EB"))
                helper.setBackgroundRes(R.id.item_chatroom_gifts_tv_level, R.drawable.iv_chatroom_gift_minus)
            } else {
                // The badge is shown only for a nonzero vip level. vip_level 3 shows "3级", while 0
                // hides the badge even though its text is still set.
                helper.setGone(R.id.item_chatroom_gifts_tv_level, item.vip_level != 0)
                helper.setText(R.id.item_chatroom_gifts_tv_level, item.vip_level.toString() + "级")
                helper.setTextColor(R.id.item_chatroom_gifts_tv_level, Color.parseColor("#FFFFFFFF"))
                helper.setBackgroundRes(R.id.item_chatroom_gifts_tv_level, R.drawable.iv_chatroom_gift_vip)
            }
        }
        helper.setText(R.id.item_chatroom_gifts_tv_price, item.price.toString() + "蜜豆")
        val url = item.icon
        val imageView = helper.getView<ImageView>(R.id.item_chatroom_gifts_icon)
        ImageLoader.showImg(url, imageView, R.drawable.base_default_gift_bg)
    }

    private var mSelectGift: GiftBean? = null

    /**
     * Keeps the chosen gift, with null clearing it, and rebinds every row through
     * notifyDataSetChanged.
     */
    fun setSelectGift(giftBean: GiftBean?) {
        mSelectGift = giftBean
        notifyDataSetChanged()
    }
}
