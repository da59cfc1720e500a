/*
 * Runs an image banner. setData shows the first image, and startLoop posts a runnable that moves
 * to the next image every INTERVAL ms and then posts itself again. stopLoop, also called on
 * detach, removes it. The looping flag keeps a second startLoop from posting a second runnable.
 */
package com.draretec.voice.mine.widget

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.draretec.voice.mine.bean.TopUpImageBean

/**
 * The top-up screen's banner: shows the images one after another, every few seconds while looping
 * (startLoop in onResume, stopLoop in onPause).
 */
class TopUpLooperView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    private val imageView = ImageView(context).apply { scaleType = ImageView.ScaleType.CENTER_CROP }
    /**
     * Bound to the main looper, so image changes always run on the UI thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    private var images: List<TopUpImageBean> = emptyList()
    private var index = 0
    private var looping = false

    private val next = object : Runnable {
        override fun run() {
            // Wraps around, e.g. with 3 images index 2 goes to 0. With one image or none nothing
            // changes, but the runnable keeps rescheduling.
            if (images.size > 1) show((index + 1) % images.size)
            // Re-posting from inside run keeps the banner going until stopLoop removes the
            // callback.
            handler.postDelayed(this, INTERVAL)
        }
    }

    init {
        addView(imageView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    fun setData(images: List<TopUpImageBean>) {
        this.images = images
        // An empty list leaves whatever image was last shown.
        if (images.isNotEmpty()) show(0)
    }

    fun startLoop() {
        // Without this guard a repeated start would post the runnable twice and switch images
        // twice as often.
        if (looping) return
        looping = true
        handler.postDelayed(next, INTERVAL)
    }

    fun stopLoop() {
        looping = false
        handler.removeCallbacks(next)
    }

    private fun show(position: Int) {
        index = position
        // Glide loads the bean's image field into the single ImageView, replacing the previous
        // picture.
        Glide.with(context).load(images[position].image).into(imageView)
    }

    /**
     * Removing the pending runnable on detach means the handler no longer refers to this view.
     */
    override fun onDetachedFromWindow() {
        stopLoop()
        super.onDetachedFromWindow()
    }

    companion object {
        private const val INTERVAL = 3000L
    }
}
