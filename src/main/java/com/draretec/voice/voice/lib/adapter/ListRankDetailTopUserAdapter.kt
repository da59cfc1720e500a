/*
 * Binds each TopUserBean into a ranking row numbered from 1 by adapter position, leaving rows past
 * 999 unbound. The mutable type picks the suffix after the sum and which level badge shows, and
 * tapping a row opens that user's home page.
 */
package com.draretec.voice.voice.lib.adapter

import android.os.Bundle
import android.widget.RelativeLayout
import com.alibaba.android.arouter.launcher.ARouter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.draretec.voice.baselib.base.BaseFragment
import com.draretec.voice.baselib.base.BaseFragmentActivity
import com.draretec.voice.baselib.constants.CommonConstants
import com.draretec.voice.baselib.util.ImageLoader
import com.draretec.voice.baselib.util.LogUtils2
import com.draretec.voice.baselib.widget.GenderAgeView
import com.draretec.voice.baselib.widget.SyModelLevelView
import com.draretec.voice.baselib.widget.SyVipLevelView
import com.draretec.voice.gift.lib.SyAvatarBoxLoader
import com.draretec.voice.gift.lib.bean.TopUserBean
import com.draretec.voice.voice.lib.R
import com.draretec.voice.voice.lib.utils.ActionGuard

class ListRankDetailTopUserAdapter(data: List<TopUserBean>, var type: Int)
	: BaseQuickAdapter<TopUserBean, BaseViewHolder>(R.layout.voice_rank_top_user_item_view, data){

	override fun convert(helper: BaseViewHolder?, item: TopUserBean) {

		// Types 3 to 5 take the first suffix and any other type the second; the same range decides
		// both level badges below.
		val beanStr = if (type in 3..5) "蜜糖" else "蜜豆"

		helper?.let {
			LogUtils2.log("convert adapterPosition=${helper.adapterPosition}  oldPosition=${helper.oldPosition} layoutPosition=${helper.layoutPosition}  ")

			// Position 0 shows rank 1; position 999 would give 1000 and returns before any view is
			// set.
			val rank = helper.adapterPosition+1

			if (rank > 999){
				return
			}

			helper.setText(R.id.voice_rank_number, "${rank}")

			helper.setText(R.id.voice_rank_value, "${item.sum}$beanStr")
			helper.setText(R.id.voice_rank_name, item.username)
			val avatarUrl = item.avatar_imgurl

			ImageLoader.showCircleImg(avatarUrl, helper.getView(R.id.voice_rank_avatar), R.drawable.sy_drawable_default_head_photo)

			//获取头像框
			val bean = SyAvatarBoxLoader.getAvatarBoxByID(item.avatarbox)
			// Without a box for this id, the border gets an empty URL and the transparent
			// placeholder.
			val avatarBoarderUrl = bean?.icon ?: ""

			ImageLoader.showImg(avatarBoarderUrl, helper.getView(R.id.voice_rank_avatar_boarder), R.drawable.iv_transparent)

			helper.getView<GenderAgeView>(R.id.voice_rank_gender_view).setGenderAge(item.gender, item.age)
			// The VIP badge stays visible only outside 3..5, e.g. shown for type 1, gone for type
			// 4.
			helper.setGone(R.id.voice_rank_level_view, type !in 3..5)
			helper.getView<SyVipLevelView>(R.id.voice_rank_level_view).setLevel(item.level)

			helper.getView<RelativeLayout>(R.id.im_concern_content).setOnClickListener {
				// Navigation runs only when checkAction returns false, and only a BaseFragment
				// route result opens a BaseFragmentActivity carrying this user's id.
				if (!ActionGuard.checkAction()) {
					val fragment = ARouter.getInstance().build("/voice/PersonHomeFragment").navigation()

					if (fragment is BaseFragment) {
						val args = Bundle()
						args.putInt(CommonConstants.PERSON_KEY_USER_ID, item.userid)
						BaseFragmentActivity.startWithArguments(
								it.context,
								fragment.javaClass.name,
								args)
					}
				}
			}

			//选择声控等级则显示，否则隐藏
			if ((3 <= type) && (5 >= type)){
				// Non-streamers pass -1 instead of streamer_level; the second argument is always
				// 0.
				helper.getView<SyModelLevelView>(R.id.voice_rank_modellevel_view).setLevel(if (item.is_streamer == 1) {
					item.streamer_level
				} else -1, 0)
			} else {
				helper.setGone(R.id.voice_rank_modellevel_view, false)
			}
		}
	}
}
