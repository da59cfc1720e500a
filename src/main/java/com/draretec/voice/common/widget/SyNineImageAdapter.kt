/*
 * Supplies a nine-cell image grid with one ImageView per URL string in the given list, and treats
 * a null list as empty. The grid reads the count and items from this adapter and asks getView for
 * each cell's view, reusing any view it passes back. Each cell loads its URL with 4dp rounded
 * corners.
 */
package com.draretec.voice.common.widget

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.le.a.config.AppConfig
import com.draretec.voice.baselib.util.DensityUtils
import com.draretec.voice.baselib.util.ImageLoader
import com.draretec.voice.common.ui.SyNineGridView

class SyNineImageAdapter : SyNineGridView.NineGridAdapter<String> {


    private val mContext: Context

    private val mImageBeans: List<String>?

    constructor(context: Context, imageUrls: List<String>?) {
        mContext = context
        mImageBeans = imageUrls
        // computed column width is not applied to the item views
        val columnWidth = (AppConfig.screenWidth - DensityUtils.dp2px(4f) * 2 - DensityUtils.dp2px(54f)) / 3
    }

    override fun getItem(position: Int): String? {
        // Returns null for a null or empty list or an index at or past the end; for example,
        // position 3 of a three-item list gives null.
        return if (mImageBeans != null && mImageBeans.isNotEmpty() && position < mImageBeans.size) mImageBeans[position] else null
    }

    override fun getCount(): Int = mImageBeans?.size ?: 0

    override fun getView(position: Int, convertView: View?): View {
        val iv: ImageView
        if (convertView == null) {
            iv = ImageView(mContext)
            iv.layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        } else {
            // A recycled view is assumed to be an ImageView built earlier by this method.
            iv = convertView as ImageView
        }
        mImageBeans?.let {
            // Unlike getItem, this indexes without a range check, so callers must keep position
            // below getCount.
            ImageLoader.showRoundedCornerImg(it[position],iv,DensityUtils.dp2px(4f))
        }
        return iv
    }

    override fun getItems(): List<String>? = mImageBeans

}
