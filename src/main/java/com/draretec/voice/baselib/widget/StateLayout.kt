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
        errorView?.visibility = View.GONE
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
        errorView?.visibility = View.GONE
        contentView?.visibility = if (showContent) View.VISIBLE else View.INVISIBLE
    }

    /** What an error view tells: no network, a failed answer, or nothing to show. */
    enum class ErrorType2 { NETWORK_UNAVILABLE, DATA_ERROR, DATA_NULL }

    interface StateCallback {
        /** The user tapped the error view to try again. */
        fun onRefresh()
    }

    private var callback: StateCallback? = null

    fun setCallback(callback: StateCallback) {
        this.callback = callback
    }

    private var errorView: android.widget.TextView? = null

    /**
     * Shows message (the no-network text for NETWORK_UNAVILABLE) in place of the content; a tap on
     * it calls the callback's onRefresh.
     */
    fun showError(message: String, type: ErrorType2 = ErrorType2.DATA_ERROR) {
        val error = errorView ?: android.widget.TextView(context).also {
            it.gravity = android.view.Gravity.CENTER
            it.setOnClickListener { callback?.onRefresh() }
            addView(it, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
            errorView = it
        }
        error.text = if (type == ErrorType2.NETWORK_UNAVILABLE) "网络不可用，点击重试" else message
        error.visibility = View.VISIBLE
        contentView?.visibility = View.GONE
        loadingView?.visibility = View.GONE
    }
}
