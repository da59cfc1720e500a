/*
 * Binds OrderListBean rows to one of two layouts chosen at construction by isHome: a two-column
 * home card or a full-width list row. onCreateDefViewHolder sizes each new holder's root, and on
 * home also its avatar, from the screen width. convert then hands every item to bindItem, which
 * fills the avatar, name, live badge and either skills or profile fields. Each bound row registers
 * item_order_bg as a child click target, so taps reach the adapter's child-click listener rather
 * than the plain item listener.
 */
package com.draretec.voice.order.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.le.a.config.AppConfig
import com.draretec.voice.baselib.util.DensityUtils
import com.draretec.voice.baselib.util.ImageLoader
import com.draretec.voice.baselib.util.SoundtoneUtil
import com.draretec.voice.baselib.widget.GenderAgeView
import com.draretec.voice.baselib.widget.SyModelLevelView
import com.draretec.voice.order.R
import com.draretec.voice.order.bean.OrderListBean

/**
 * isHome picks the layout resource once, and the same flag must steer sizing and binding because
 * the two layouts carry different view IDs.
 */
class OrderPageAdapter(data: List<OrderListBean>, val isHome: Boolean) : BaseQuickAdapter<OrderListBean, BaseViewHolder>(if (isHome) R.layout.item_order_page_home else R.layout.item_order_page, data) {

    override fun convert(helper: BaseViewHolder?, item: OrderListBean?) {
        bindItem(helper, item)
    }

    /**
     * Runs once per created holder, not per bind, so sizes are fixed for the holder's life; list
     * rows get the full screen width and a fixed 118dp height.
     */
    override fun onCreateDefViewHolder(viewGroup: ViewGroup?, viewType: Int): BaseViewHolder {
        val holder = super.onCreateDefViewHolder(viewGroup, viewType)
        if (!isHome) {
            val itemWidth = AppConfig.screenWidth
            val item_height = DensityUtils.dp2px(118.0f)
            val item_params = RelativeLayout.LayoutParams(itemWidth, item_height)
            holder.getView<LinearLayout>(R.id.item_order_bg).layoutParams = item_params
        } else {
            // Two columns on the home page, square avatar plus text area below
            val itemWidth = (AppConfig.screenWidth - DensityUtils.dp2px(19.0f)) / 2
            // Example at 1080px width and density 3: 19dp is 57px, and (1080 - 57) / 2 gives 511
            // after integer division, so the avatar is 511 by 511.
            val item_img_params = RelativeLayout.LayoutParams(itemWidth, itemWidth)
            holder.getView<ImageView>(R.id.item_order_home_avator).layoutParams = item_img_params
            val item_text_height = DensityUtils.dp2px(65.0f)
            // The card height is the avatar side plus 65dp of text; at density 3 that is 511 + 195
            // = 706px.
            val item_params = RelativeLayout.LayoutParams(itemWidth, itemWidth + item_text_height)
            holder.getView<RelativeLayout>(R.id.item_order_bg).layoutParams = item_params
        }
        return holder
    }
    /**
     * A null holder makes the whole call a no-op, and a null bean turns every field lookup into
     * null or its fallback.
     */
    protected fun bindItem(holder: BaseViewHolder?, bean: OrderListBean?) {

        if (isHome) {
            holder?.run {

                ImageLoader.showCircleOrRoundedImg(bean?.userinfo?.avatar_imgurl,getView(R.id.item_order_home_avator),DensityUtils.dp2px(6.0f));
                val showName: String?
                showName = bean?.userinfo?.username
                setText(R.id.item_order_home_user_name, showName)
                val drawable: Int
                drawable = R.drawable.icon_hot_num_gif
                ImageLoader.showLocalImg(drawable, getView(R.id.item_order_live_icon), drawableId = drawable);
                // setVisible hides with INVISIBLE, so the badge keeps its space; a null liveStatus
                // or any value other than 1 hides it.
                setVisible(R.id.item_order_live_layout,bean?.liveStatus==1)
                val skillList = bean?.skillInfo
                // At most the first two skills are shown, and any further entries are ignored;
                // with one skill the second slot is hidden.
                if (skillList == null || skillList.isEmpty()) {
                    setVisible(R.id.item_order_home_skill_1,false);
                    setVisible(R.id.item_order_home_skill_2,false);
                } else if (skillList.size == 1) {
                    setText(R.id.item_order_home_skill_1,skillList.get(0).skillName);
                    setVisible(R.id.item_order_home_skill_1,true);
                    setVisible(R.id.item_order_home_skill_2,false);
                } else {
                    setText(R.id.item_order_home_skill_1,skillList.get(0).skillName);
                    setVisible(R.id.item_order_home_skill_1,true);
                    setText(R.id.item_order_home_skill_2,skillList.get(1).skillName);
                    setVisible(R.id.item_order_home_skill_2,true);
                }
            }
        } else {
            holder?.run {
                ImageLoader.showCircleOrRoundedImg(bean?.userinfo?.avatar_imgurl,getView(R.id.item_order_avator),DensityUtils.dp2px(6.0f));
                setText(R.id.item_order_user_name, bean?.userinfo?.username)
                val genderAgeView = getView<GenderAgeView>(R.id.item_order_age)

                val gender = bean?.userinfo?.gender
                val birthday = bean?.userinfo?.birthday?.toInt()?:0

                // A missing gender or age is passed as 0.
                genderAgeView.setGenderAge(gender ?: 0, bean?.userinfo?.age ?: 0)

                val userInfo = bean?.userinfo
                // The level badge appears only for streamers; setGone(false) makes it GONE, so
                // non-streamer rows reserve no room for it.
                if (userInfo != null && userInfo.is_streamer == 1) {
                    getView<SyModelLevelView>(R.id.item_order_level).setLevel(if (userInfo.is_streamer == 1) userInfo.streamer_level else -1, userInfo.privilege)
                    setGone(R.id.item_order_level,true)
                } else {
                    setGone(R.id.item_order_level,false)
                }

                val signature = bean?.userinfo?.signature
                // A null or empty signature collapses the line with GONE instead of showing blank
                // text.
                if (signature.isNullOrEmpty()) {
                    setGone(R.id.item_order_signature, false);
                } else {
                    setGone(R.id.item_order_signature, true);
                    setText(R.id.item_order_signature,signature)
                }

                // Only one or two tags are displayed; two are joined by a space, so ["A", "B"]
                // shows "A B". Zero tags or more than two clear the text and collapse the view.
                val soundArr = SoundtoneUtil.getTags(bean?.sound)
                if (soundArr.size == 2) {
                    setText(R.id.item_order_sound,soundArr[0]+" "+soundArr[1])
                    setGone(R.id.item_order_sound,true)
                } else if (soundArr.size == 1) {
                    setText(R.id.item_order_sound,soundArr[0])
                    setGone(R.id.item_order_sound,true)
                } else {
                    setText(R.id.item_order_sound,"")
                    setGone(R.id.item_order_sound,false)
                }

                val drawable: Int
                drawable = R.drawable.icon_hot_num_gif
                ImageLoader.showLocalImg(drawable,getView<ImageView>(R.id.item_order_online),drawableId = drawable);
                // This uses INVISIBLE rather than GONE, so the row layout stays the same whether
                // or not the user is live.
                if (bean?.liveStatus == 1) {
                    getView<LinearLayout>(R.id.item_order_online_bg).visibility = View.VISIBLE
                } else {
                    getView<LinearLayout>(R.id.item_order_online_bg).visibility = View.INVISIBLE
                }
                // The price comes from the first skill only and is null when skillInfo is null or
                // empty.
                val price  = bean?.skillInfo?.getOrNull(0)?.price;
                setText(R.id.item_order_price,price)
            }
        }
        // This runs for both layouts because item_order_bg exists in each of them.
        holder?.addOnClickListener(R.id.item_order_bg)

    }
}
