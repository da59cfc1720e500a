/*
 * Adapts the image picker's loader to Glide, turning each local path into a file Uri.
 */
package com.draretec.voice.baselib.widget

import android.app.Activity
import android.net.Uri
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.draretec.voice.baselib.R
import com.lzy.imagepicker.loader.ImageLoader
import java.io.File

/**
 * The image picker's loader: local picture files shown through Glide.
 */
class GlideImageLoader : ImageLoader {

    override fun displayImage(activity: Activity, path: String, imageView: ImageView, width: Int, height: Int) {
        // Thumbnails decode at the requested size and show the default image while loading or when
        // the file fails to load.
        Glide.with(activity)
                .load(Uri.fromFile(File(path)))
                .placeholder(R.drawable.base_default_image)
                .error(R.drawable.base_default_image)
                .override(width, height)
                .into(imageView)
    }

    override fun displayImagePreview(activity: Activity, path: String, imageView: ImageView, width: Int, height: Int) {
        // The preview has no placeholder and no size override, so Glide sizes it from the
        // ImageView.
        Glide.with(activity)
                .load(Uri.fromFile(File(path)))
                .into(imageView)
    }

    override fun clearMemoryCache() {}
}
