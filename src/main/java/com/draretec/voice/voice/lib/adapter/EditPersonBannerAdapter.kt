/*
 * Each position gets a new ImageView, built on demand and removed when the pager drops it. Every
 * position maps onto pages by remainder. pages puts the video cover, when there is one, in front
 * of the photos.
 */
package com.draretec.voice.voice.lib.adapter

import android.support.v4.view.PagerAdapter
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.draretec.voice.baselib.util.ImageLoader
import com.draretec.voice.voice.lib.R
import com.draretec.voice.voice.lib.utils.PersonHomeUtils

/**
 * The profile header's photos. With more than one page the pager is endless (the pages repeat),
 * so callers start it far from 0; with a video its cover comes first and a tap plays the video.
 */
class EditPersonBannerAdapter(private val urls: List<String>, private val videoImgUrl: String = "", private val videoUrl: String = "") :
    PagerAdapter() {

    /**
     * An empty videoImgUrl means no video, and pages is just urls.
     */
    private val pages: List<String> = if (videoImgUrl.isNotEmpty()) listOf(videoImgUrl) + urls else urls

    /**
     * Three pages give 3000 positions, so position 1501 shows page 1501 % 3 = 1. No pages give a
     * count of 0, so the remainder below is never taken by zero.
     */
    override fun getCount(): Int = if (pages.size > 1) pages.size * 1000 else pages.size

    override fun isViewFromObject(view: View, obj: Any): Boolean = view === obj

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val index = position % pages.size
        val imageView = ImageView(container.context)
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        ImageLoader.showImg(pages[index], imageView, R.drawable.sy_drawable_default_head_photo)
        // Index 0 is the cover only when there is a video; otherwise it is the first photo and
        // gets no tap.
        if (videoImgUrl.isNotEmpty() && index == 0) {
            imageView.setOnClickListener { PersonHomeUtils.goSystemPlayVideo(container.context, videoUrl) }
        }
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        return imageView
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }
}
