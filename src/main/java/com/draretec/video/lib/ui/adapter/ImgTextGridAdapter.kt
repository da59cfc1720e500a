/*
 * Binds LocalImgTextBean entries to grid cells through BaseQuickAdapter, which calls convert once
 * for each item shown.
 */
package com.draretec.video.lib.ui.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.draretec.video.lib.R
import com.draretec.video.lib.bean.LocalImgTextBean

/** The more panel's grid of entries: icon over title; a switch entry that is on shows its second icon. */
class ImgTextGridAdapter(dataList: List<LocalImgTextBean>) :
    BaseQuickAdapter<LocalImgTextBean, BaseViewHolder>(R.layout.item_img_text_grid, dataList) {

    override fun convert(holder: BaseViewHolder, bean: LocalImgTextBean) {
        holder.setText(R.id.item_img_text_title, bean.title)
        // A zero secondDrawableId means the entry has no second icon. For example, status true
        // with secondDrawableId 0 still shows drawableId.
        val icon = if (bean.status && bean.secondDrawableId != 0) bean.secondDrawableId else bean.drawableId
        holder.getView<ImageView>(R.id.item_img_text_icon).setImageResource(icon)
    }
}
