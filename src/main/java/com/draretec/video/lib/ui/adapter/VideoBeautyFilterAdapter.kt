/*
 * Binds the beauty filter grid. Each row takes its thumbnail and title from filterDataHolder by
 * position, and shows the strength label only on the selected filter. setCurrentKey swaps the
 * selected FilterConfig and redraws the old and new rows. setProgress edits the shown label in
 * place.
 */
package com.draretec.video.lib.ui.adapter

import android.net.Uri
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.draretec.video.lib.R
import com.draretec.video.lib.bean.FilterConfig
import com.draretec.video.lib.ui.view.VideoBeautyFilterFragment
import com.draretec.voice.baselib.BaseApplication.AppContext
import com.draretec.voice.baselib.util.ImgLoader as ImageLoader
import org.lasque.tusdk.core.TuSdkContext

class VideoBeautyFilterAdapter(data: List<String>) :
    BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_video_beauty_filter, data) {

    override fun convert(helper: BaseViewHolder, item: String) {
        // Thumbnail and title are looked up by position, so filterThumbs and filterTitles must
        // stay in the same order as the data list.
        val adapterPosition = helper.adapterPosition
        //绑定图片
        val imageUri = Uri.parse("android.resource://" + AppContext.packageName + "/" + "raw" + "/" + VideoBeautyFilterFragment.filterDataHolder.filterThumbs()[adapterPosition])
        ImageLoader.showRoundedCornerImg(imageUri, helper.getView<ImageView>(R.id.item_video_beauty_filter_iv), 20)
        helper.setText(R.id.item_video_beauty_filter_tv, VideoBeautyFilterFragment.filterDataHolder.filterTitles().get(adapterPosition))
        // Row 0 never shows the strength, even when it holds the current key.
        helper.setGone(R.id.item_video_beauty_filter_effect, mCurrent?.key == item && helper.adapterPosition != 0)
        helper.setText(R.id.item_video_beauty_filter_effect, mCurrent?.value.toString())
    }

    /**
     * 当前的滤镜
     */
    private var mCurrent: FilterConfig? = null

    fun setCurrentKey(filter: FilterConfig?, refresh: Boolean = true) {
        // The old index is read before mCurrent changes so that row is redrawn too; moving from
        // index 3 to 5 refreshes rows 3 and 5.
        val lastIndex = getFilterIndex(mCurrent?.key)
        mCurrent = filter

        val newIndex = getFilterIndex(filter?.key)
        if (refresh) {
            notifyItemChanged(lastIndex)
            notifyItemChanged(newIndex)
        }
    }

    fun setProgress(index: Int, progress: Int) {
        // Changes only a row that has a view; otherwise nothing happens.
        getViewByPosition(index, R.id.item_video_beauty_filter_effect)?.run {
            (this as? TextView)?.text = progress.toString()
        }
    }

    private fun getFilterIndex(key: String?): Int {
        var lastIndex = 0
        // Gives the last matching index, or 0 when the key is null or not found.
        VideoBeautyFilterFragment.filterDataHolder.filterKeys().toList().forEachIndexed { index, s ->
            if (s == key) {
                lastIndex = index
            }
        }
        return lastIndex
    }

    private fun getTextPrefix(): String {
        return "lsq_filter_"
    }

    private fun getThumbPrefix(): String {
        return "lsq_filter_thumb_"
    }

    fun getTitle(key: String): String {
        return TuSdkContext.getString(getTextPrefix() + key)
    }
}
