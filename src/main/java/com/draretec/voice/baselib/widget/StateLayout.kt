package com.draretec.voice.baselib.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.draretec.voice.baselib.R

/**
 * Holds a screen's content view and shows it, a progress wheel, or an error with a retry tap.
 */
class StateLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    /** Kinds of error shown by showError. */
    enum class Error { NETWORK_UNAVILABLE, DATA_ERROR, DATA_NULL }

    /** Told when the user taps the error view to try again. */
    interface StateCallback {
        fun onRetry()
    }

    private var contentView: View? = null
    private var errorView: TextView? = null
    private var callback: StateCallback? = null

    fun inflateContent(layoutId: Int): View {
        contentView = LayoutInflater.from(context).inflate(layoutId, this, false)
        addView(contentView)
        return this
    }

    fun setCallback(callback: StateCallback) {
        this.callback = callback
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

    /** Shows the message (or the error's own text when empty) over the screen; a tap retries. */
    fun showError(message: String, error: Error = Error.DATA_ERROR) {
        val view = errorView ?: TextView(context).also {
            it.setOnClickListener { callback?.onRetry() }
            addView(it, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, android.view.Gravity.CENTER))
            errorView = it
        }
        view.text = if (message.isNotEmpty()) message else context.getString(when (error) {
            Error.NETWORK_UNAVILABLE -> R.string.base_state_network_unavailable
            Error.DATA_ERROR -> R.string.room_list_data_error
            Error.DATA_NULL -> R.string.room_list_data_null
        })
        view.visibility = View.VISIBLE
        loadingView?.visibility = View.GONE
    }

    /** Whether the progress wheel shows; setting it true shows it over the content, false hides it. */
    var isLoading: Boolean
        get() = loadingView?.visibility == View.VISIBLE
        set(value) = if (value) showLoading(true) else hideLoading()

    /** Hides the progress wheel and shows the content. */
    fun hideLoading() {
        loadingView?.visibility = View.GONE
        contentView?.visibility = View.VISIBLE
    }

    /** Whether a tap on the shown error retries (the error view's retry button). */
    fun setRetryBtnVisibly(visible: Boolean) {
        errorView?.setOnClickListener(if (visible) View.OnClickListener { callback?.onRetry() } else null)
    }
}
