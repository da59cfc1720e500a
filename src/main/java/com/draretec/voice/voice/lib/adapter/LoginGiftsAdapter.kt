/*
 * Shows gift cells with a name, an icon and a count badge, and highlights the cell that matches
 * the stored selected gift.
 */
package com.draretec.voice.voice.lib.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.draretec.voice.baselib.util.ImageLoader
import com.draretec.voice.message.center.lib.bean.GiftBean
import com.draretec.voice.voice.lib.R

class LoginGiftsAdapter(data: List<GiftBean>)
	: BaseQuickAdapter<GiftBean, BaseViewHolder>(R.layout.item_login_gifts, data){

	/**
	 * Selected gift; a cell counts as selected only when both its giftid and its currentType match
	 * this one.
	 */
	private var mSelectGift : GiftBean? = null

	override fun convert(helper: BaseViewHolder, item: GiftBean) {
		helper.setBackgroundRes(R.id.item_chatroom_gifts_layout, if (item.giftid == mSelectGift?.giftid
						&& item.currentType == mSelectGift?.currentType)
			R.drawable.iv_chatroom_gift_selected_bg
		else
			R.drawable.iv_chatroom_gift_unselected_bg)
		helper.setText(R.id.item_chatroom_gifts_tv_name, item.name)
		// Counts above zero show as e.g. "X 3"; zero or negative counts hide the badge.
		if (item.nums > 0) {
			helper.setGone(R.id.item_chatroom_gifts_tv_level,true)
			helper.setText(R.id.item_chatroom_gifts_tv_level, "X ${item.nums}")
		} else
			helper.setGone(R.id.item_chatroom_gifts_tv_level, false)
		ImageLoader.showCircleOrRoundedImg(item.icon,helper.getView(R.id.item_chatroom_gifts_icon))
	}
}
