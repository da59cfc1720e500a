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
    }
}
