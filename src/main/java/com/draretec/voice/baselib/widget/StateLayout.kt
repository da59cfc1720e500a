package com.draretec.voice.baselib.widget

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout

/**
 * Holds a screen's content view and shows it.
 */
class StateLayout(context: Context) : FrameLayout(context) {

    private var contentView: View? = null

    fun inflateContent(layoutId: Int): View {
        contentView = LayoutInflater.from(context).inflate(layoutId, this, false)
        addView(contentView)
        return this
    }

    fun showContent() {
        contentView?.visibility = View.VISIBLE
        loadingView?.visibility = View.GONE
    }

    private var loadingView: View? = null

    /**
     * Shows a progress wheel over the screen until showContent; showContent false also hides the
     * content meanwhile.
     */
    fun showLoading(showContent: Boolean = false) {
        val loading = loadingView ?: android.widget.ProgressBar(context).also {
            addView(it, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, android.view.Gravity.CENTER))
            loadingView = it
        }
        loading.visibility = View.VISIBLE
        contentView?.visibility = if (showContent) View.VISIBLE else View.INVISIBLE
    }
}
