/*
 * Binds each TopUserBean into a ranking row as ListRankDetailTopUserAdapter does, except that the
 * shown rank is adapter position plus 4, so the first row reads 4. Rows whose rank would pass 999
 * are left unbound, type picks the sum suffix and the level badge, and a tap opens the user's home
 * page.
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

class RankDetailTopUserAdapter(data: List<TopUserBean>, var type: Int)
	: BaseQuickAdapter<TopUserBean, BaseViewHolder>(R.layout.voice_rank_top_user_item_view, data){

	override fun convert(helper: BaseViewHolder?, item: TopUserBean) {

		// Types 3 to 5 take the first suffix and any other type the second; this range also
		// decides which level badge appears.
		val beanStr = if (type in 3..5) "蜜糖" else "蜜豆"

		helper?.let {
			LogUtils2.log("convert adapterPosition=${helper.adapterPosition}  oldPosition=${helper.oldPosition} layoutPosition=${helper.layoutPosition}  ")

			// Position 0 shows 4 and position 995 shows 999; from position 996 the rank exceeds
			// 999 and the method returns before setting any view.
			val rank = helper.adapterPosition+4

			if (rank > 999){
				return
			}

			it.setText(R.id.voice_rank_number, "${rank}")

			it.setText(R.id.voice_rank_value, "${item.sum}$beanStr")
			it.setText(R.id.voice_rank_name, item.username)
			val avatarUrl = item.avatar_imgurl

			ImageLoader.showCircleImg(avatarUrl, it.getView(R.id.voice_rank_avatar), R.drawable.sy_drawable_default_head_photo)

			//获取头像框
			val bean = SyAvatarBoxLoader.getAvatarBoxByID(item.avatarbox)
			// A missing avatar box leaves an empty URL with the transparent placeholder.
			val avatarBoarderUrl = bean?.icon ?: ""

			ImageLoader.showImg(avatarBoarderUrl, it.getView(R.id.voice_rank_avatar_boarder), R.drawable.iv_transparent)

			it.getView<GenderAgeView>(R.id.voice_rank_gender_view).setGenderAge(item.gender, item.age)
			// Visible only outside 3..5, e.g. type 2 shows the VIP badge and type 3 hides it.
			it.setGone(R.id.voice_rank_level_view, type !in 3..5)
			it.getView<SyVipLevelView>(R.id.voice_rank_level_view).setLevel(item.level)

			it.getView<RelativeLayout>(R.id.im_concern_content).setOnClickListener {
				// Inside this listener, it is the clicked view, whose context starts the activity;
				// nothing happens when checkAction returns true or the route yields no
				// BaseFragment.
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
				// Non-streamers pass -1 instead of streamer_level.
				it.getView<SyModelLevelView>(R.id.voice_rank_modellevel_view).setLevel(if (item.is_streamer == 1) {
					item.streamer_level
				} else -1, 0)
			} else {
				it.setGone(R.id.voice_rank_modellevel_view, false)
			}
		}
	}
}
