/*
 * Crops and then rounds a bitmap through Glide's TransformationUtils, and ties the cache key,
 * equals and hashCode to radius so each radius is cached apart.
 */
package com.draretec.voice.baselib.widget

import android.graphics.Bitmap
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.load.resource.bitmap.TransformationUtils
import java.security.MessageDigest

/**
 * Glide transformation: centre-crop to the target size, then round the corners by radius px.
 */
class RoundedCornerTransform(private val radius: Int) : BitmapTransformation() {

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        // Cropping first puts the rounded corners on the final visible rectangle; rounding first
        // would let the crop cut them off.
        val cropped = TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight)
        // radius is in pixels of the cropped bitmap, so of the target size.
        return TransformationUtils.roundedCorners(pool, cropped, radius)
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update("RoundedCornerTransform$radius".toByteArray())
    }

    override fun equals(other: Any?): Boolean = other is RoundedCornerTransform && other.radius == radius

    override fun hashCode(): Int = "RoundedCornerTransform".hashCode() * 31 + radius
}
