/*
 * Shrinks the bitmap to a quarter, runs horizontal then vertical box blurs over its packed ARGB
 * pixels three times, and returns the small blurred bitmap; the cache key, equals and hashCode all
 * follow radius.
 */
package com.draretec.voice.baselib.widget

import android.graphics.Bitmap
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import java.security.MessageDigest

/**
 * Glide transformation: blurs the image, radius px of box blur (strength) applied three times
 * on a copy scaled down by four.
 */
class BlurTransform(private val radius: Int) : BitmapTransformation() {

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        // outWidth and outHeight are not used: 400×300 gives a 100×75 result, and max keeps
        // sources under 4 px from reaching zero size.
        val w = Math.max(1, toTransform.width / 4)
        val h = Math.max(1, toTransform.height / 4)
        val small = Bitmap.createScaledBitmap(toTransform, w, h, true)
        val pixels = IntArray(w * h)
        small.getPixels(pixels, 0, w, 0, 0, w, h)
        // The radius shrinks with the image: 20 becomes 5, and anything from 0 to 7 becomes 1.
        val r = Math.max(1, radius / 4)
        repeat(3) {
            boxBlur(pixels, w, h, r, true)
            boxBlur(pixels, w, h, r, false)
        }
        val result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        result.setPixels(pixels, 0, w, 0, 0, w, h)
        return result
    }

    private fun boxBlur(pixels: IntArray, w: Int, h: Int, r: Int, horizontal: Boolean) {
        val lines = if (horizontal) h else w
        val length = if (horizontal) w else h
        val line = IntArray(length)
        for (l in 0 until lines) {
            // The line is copied first, so every average reads values from before this pass even
            // after earlier pixels of the line are rewritten.
            for (i in 0 until length) line[i] = pixels[if (horizontal) l * w + i else i * w + l]
            for (i in 0 until length) {
                var a = 0; var red = 0; var green = 0; var blue = 0
                val from = Math.max(0, i - r)
                // The window is clipped at the edges and n counts only the pixels summed: with r
                // 5, pixel 0 averages pixels 0 to 5, so n is 6.
                val to = Math.min(length - 1, i + r)
                for (j in from..to) {
                    val c = line[j]
                    // ushr keeps the alpha byte unsigned; a signed shift would make an opaque 0xFF
                    // alpha negative.
                    a += c ushr 24; red += (c shr 16) and 0xff; green += (c shr 8) and 0xff; blue += c and 0xff
                }
                val n = to - from + 1
                pixels[if (horizontal) l * w + i else i * w + l] =
                        ((a / n) shl 24) or ((red / n) shl 16) or ((green / n) shl 8) or (blue / n)
            }
        }
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update("BlurTransform$radius".toByteArray())
    }

    override fun equals(other: Any?): Boolean = other is BlurTransform && other.radius == radius

    override fun hashCode(): Int = "BlurTransform".hashCode() * 31 + radius
}
