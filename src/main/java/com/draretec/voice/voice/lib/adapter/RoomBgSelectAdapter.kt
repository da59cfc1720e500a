/*
 * Shows the selectable room backgrounds as a grid of item_room_bg cells. Each cell is sized once
 * in onCreateDefViewHolder, and convert then passes every bind to bindItem. bindItem fills in the
 * name, a remote or local background image, and the selected or unselected marker.
 */
package com.draretec.voice.voice.lib.adapter

import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.le.a.config.AppConfig
import com.draretec.voice.baselib.bean.SyUserBean
import com.draretec.voice.baselib.util.DensityUtils
import com.draretec.voice.baselib.util.ImageLoader
import com.draretec.voice.voice.lib.R
import com.draretec.voice.voice.lib.bean.RoomBgBean

/**
 * 描述：查询房间背景列表Adapter
 */

class RoomBgSelectAdapter(data: List<RoomBgBean>)
    : BaseQuickAdapter<RoomBgBean, BaseViewHolder>(R.layout.item_room_bg, data) {

    private var syUserBean: SyUserBean?=null

    override fun convert(helper: BaseViewHolder?, item: RoomBgBean?) {
        // Both arguments are forced non-null, so a null holder or item throws here.
        bindItem(helper!!, item!!)
    }


    override fun onCreateDefViewHolder(parent: ViewGroup?, viewType: Int): BaseViewHolder {
        val viewHolder= super.onCreateDefViewHolder(parent, viewType) as BaseViewHolder

        // 四列布局，高度为宽度的1.3倍
        val w = (AppConfig.screenWidth-DensityUtils.dp2px(32F)) /4
        // The width is split into four columns after a 32dp margin, with integer division. For
        // example, with a 1080px screen and 96px from dp2px, each cell is (1080-96)/4 = 246 wide
        // and 319 high.
        val params = LinearLayout.LayoutParams(w, (w*1.3).toInt())
        val rlRoombg = viewHolder.getView<RelativeLayout>(R.id.roombg_rl)
        // This runs only when a holder is created, so recycled holders keep their size.
        rlRoombg.layoutParams = params

        return viewHolder
    }


    protected fun bindItem(helper: BaseViewHolder, item: RoomBgBean) {
        helper.setText(R.id.roombg_tv_name, item.name)
        // An empty background_img falls back to the local drawable in roomBg.
        if(item.background_img.length>0){
            ImageLoader.showImg(item.background_img, helper.getView<ImageView>(R.id.roombg_iv_bg), needCenterCrop = true)

        }else{
            helper.getView<ImageView>(R.id.roombg_iv_bg).setBackgroundResource(item.roomBg)
        }

        // Both branches set the marker, so a recycled cell never keeps the previous item's state.
        if(item.isSelect){
            helper.getView<ImageView>(R.id.roombg_iv_select).setBackgroundResource(R.drawable.icon_roombg_select)
        }else{
            helper.getView<ImageView>(R.id.roombg_iv_select).setBackgroundResource(R.drawable.icon_roombg_unselect)
        }

    }
}
