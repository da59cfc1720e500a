/*
 * List adapter that binds each GiftBean to one item_beegame_prize row; BaseQuickAdapter calls
 * convert for each row it binds.
 */
package com.melvetro.android.gameLib.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.draretec.voice.baselib.util.ImageLoader
import com.draretec.voice.message.center.lib.bean.GiftBean
import com.melvetro.android.gameLib.R

/** The honey game's prize records: each prize's picture, name and price. */
class BeeGamePrizeListAdapter(data: List<GiftBean>) : BaseQuickAdapter<GiftBean, BaseViewHolder>(R.layout.item_beegame_prize, data) {
    override fun convert(helper: BaseViewHolder, item: GiftBean) {
        helper.setText(R.id.item_beegame_prize_name, item.name)
        // The price is shown as its number followed by a fixed unit suffix. ImageLoader.showImg is
        // given the icon, the image view and base_default_gift_bg as its default drawable.
        helper.setText(R.id.item_beegame_prize_price, "${item.price}蜜豆")
        ImageLoader.showImg(item.icon, helper.getView(R.id.item_beegame_prize_icon), R.drawable.base_default_gift_bg)
    }
}
