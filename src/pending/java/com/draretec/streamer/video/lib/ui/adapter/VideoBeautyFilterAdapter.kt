/*
 * List adapter for filter choices: each row takes its thumbnail and title from
 * VideoBeautyFilterFragment's rawIds and titles by position. The row matching the selected
 * FilterConfig shows its progress. setCurrentKey redraws the old and new rows, and setProgress
 * edits visible text.
 */
package com.draretec.streamer.video.lib.ui.adapter

import android.net.Uri
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.draretec.streamer.video.lib.bean.FilterConfig
import com.draretec.streamer.video.lib.ui.view.VideoBeautyFilterFragment
import com.draretec.video.lib.R
import com.draretec.voice.baselib.BaseApplication
import com.draretec.voice.baselib.util.ImageLoader
import org.lasque.tusdk.core.TuSdkContext

class VideoBeautyFilterAdapter(data: List<String>) :BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_video_beauty_filter,data) {
    /**
     * Selected filter, or null for none; its key is matched against row items.
     */
    private var mCurrent: FilterConfig? = null

    override fun convert(helper: BaseViewHolder, item: String) {
        // Indexes rawIds and titles, so both must match data in order and length.
        val  position = helper.adapterPosition

        val uri = Uri.parse("android.resource://"+BaseApplication.application.getAppInstance().packageName+ "/raw/" + VideoBeautyFilterFragment.rawIds[position])
        ImageLoader.showRoundedUriImg(uri,helper.getView<ImageView>(R.id.item_video_beauty_filter_iv),20)

        helper.setText(R.id.item_video_beauty_filter_tv, VideoBeautyFilterFragment.titles[position])
        // Progress shows only on the selected row, never on row 0; a null mCurrent hides it
        // everywhere.
        helper?.setGone(R.id.item_video_beauty_filter_effect, item == mCurrent?.key&& helper?.adapterPosition !=0)
        helper?.setText(R.id.item_video_beauty_filter_effect, mCurrent?.progress.toString())
    }

    public fun setCurrentKey(filter: FilterConfig?, refresh: Boolean = true) {

        // Read before replacing mCurrent; an unmatched key yields 0, so moving from row 3 to null
        // redraws rows 3 and 0.
        var  olderIndex =  getFilterIndex(key = this.mCurrent?.key)
        this.mCurrent = filter
        var intex = getFilterIndex(key = this.mCurrent?.key)
        if (refresh) {
            notifyItemChanged(olderIndex)
            notifyItemChanged(intex)
        }
    }

    public fun  setProgress (index : Int, progress : Int )
    {
        // Rows not on screen return null and are skipped; rebinding restores mCurrent's progress.
        getViewByPosition(index,R.id.item_video_beauty_filter_effect)?.apply {
            (this as? TextView)?.let {
                it.text = progress.toString()
            }

        }
    }

    public fun getTitle( key:String): String
        = TuSdkContext.getString(getTextPrefix() + key)


    private fun getThumbPrefix() = "lsq_filter_thumb_"
    private fun getTextPrefix() = "lsq_filter_"

    // last position whose key matches, 0 when none does
    private fun getFilterIndex(key: String?): Int {
        var filterIndex = 0
        VideoBeautyFilterFragment.keys.toList().forEachIndexed { index, s ->
            if (s == key) filterIndex = index
        }
        return filterIndex
    }
}
