/*
 * Binds each RoomBean into a row showing an icon, a name, an online count, an open or closed state
 * and an owner or admin tag, each state and tag taken from fixed resources.
 */
package com.draretec.voice.voice.lib.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.draretec.voice.baselib.bean.RoomBean
import com.draretec.voice.baselib.util.ImageLoader
import com.draretec.voice.voice.lib.R

class MyRoomListAdapter(data: List<RoomBean>)
	: BaseQuickAdapter<RoomBean, BaseViewHolder>(R.layout.item_myroom_list, data){

	override fun convert(helper: BaseViewHolder, item: RoomBean) {
		ImageLoader.showCircleOrRoundedImg(item.icon,helper.getView(R.id.myroom_iv_icon),20)
		helper.setText(R.id.myroom_tv_name, item.name)
		// The myroom_online_num resource is a format string filled with concurrentUser.
		helper.setText(R.id.myroom_tv_numonline, String.format(mContext.getString(R.string.myroom_online_num), item.concurrentUser)
		)
		// Only status 0 counts as open; every other value, including unknown ones, shows closed.
		if (item.status == 0) {
			helper.setText(R.id.myroom_tv_state, mContext.getString(R.string.my_room_state_open))
			helper.setBackgroundRes(R.id.myroom_iv_state, R.drawable.iv_state_open)
		} else {
			helper.setText(R.id.myroom_tv_state, mContext.getString(R.string.my_room_state_close))
			helper.setBackgroundRes(R.id.myroom_iv_state, R.drawable.iv_state_close)
		}
		// Only role 1 gets the owner tag; any other role is shown as admin.
		if (item.role == 1) {
			helper.setText(R.id.myroom_tv_type, R.string.myroom_ow)
			helper.setBackgroundRes(R.id.myroom_tv_type, R.drawable.iv_myroom_owner_bg)
		} else {
			helper.setText(R.id.myroom_tv_type, R.string.myroom_admin)
			helper.setBackgroundRes(R.id.myroom_tv_type, R.drawable.iv_myroom_admin_bg)
		}
	}
}
