/*
 * Keeps one set of toast styling in fields that the setters fill and every show reads. Each show
 * builds a new TextView with that styling and shows it as a custom toast view from the application
 * context.
 */
package com.draretec.voice.baselib.util

import android.support.annotation.StringRes
import android.widget.TextView
import android.widget.Toast
import com.draretec.voice.baselib.BaseApplication

/**
 * Short toasts in the app's own look: gravity, background, padding and text style are set once
 * at start (BaseApplication.initToastUtils) and used for every toast after.
 */
object ToastUtils2 {

    /**
     * -1 means no gravity was set, so the system's default toast position is kept.
     */
    private var gravity = -1
    private var xOffset = 0
    private var yOffset = 0
    private var backgroundRes = 0
    private var padding = intArrayOf(0, 0, 0, 0)
    private var textSize = 0
    private var textColor: Int? = null

    fun setGravity(gravity: Int, xOffset: Int, yOffset: Int) {
        this.gravity = gravity
        this.xOffset = xOffset
        this.yOffset = yOffset
    }

    fun setBackgroundResource(resId: Int) {
        backgroundRes = resId
    }

    /**
     * Arguments come as left, right, top, bottom but are stored as left, top, right, bottom, the
     * order View.setPadding takes in show.
     */
    fun setPadding(left: Int, right: Int, top: Int, bottom: Int) {
        padding = intArrayOf(left, top, right, bottom)
    }

    fun setTextSize(sp: Int) {
        textSize = sp
    }

    fun setTextColor(color: Int) {
        textColor = color
    }

    fun showToast(text: String?) {
        show(text)
    }

    fun showToast(@StringRes resId: Int) {
        show(BaseApplication.INSTANCE.getString(resId))
    }

    fun showLongToast(text: String?) {
        show(text, Toast.LENGTH_LONG)
    }

    fun show(text: CharSequence?, duration: Int = Toast.LENGTH_SHORT) {
        if (text.isNullOrEmpty()) return
        val context = BaseApplication.INSTANCE
        val view = TextView(context)
        view.text = text
        // 0 for backgroundRes, 0 for textSize and null for textColor each keep the TextView's
        // default; textSize is taken in sp.
        if (backgroundRes != 0) view.setBackgroundResource(backgroundRes)
        view.setPadding(padding[0], padding[1], padding[2], padding[3])
        if (textSize > 0) view.textSize = textSize.toFloat()
        textColor?.let { view.setTextColor(it) }
        val toast = Toast(context)
        toast.view = view
        toast.duration = duration
        if (gravity != -1) toast.setGravity(gravity, xOffset, yOffset)
        toast.show()
    }
}
