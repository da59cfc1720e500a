/*
 * A centered TextView with a fixed refreshing text, used as the list's pull-to-refresh header.
 */
package com.draretec.voice.common.widget

import android.content.Context
import android.view.Gravity
import android.widget.TextView

/**
 * The pull-to-refresh header of the lists: a line of text shown while a refresh runs.
 */
class ClassicsHeader(context: Context) : TextView(context) {
    init {
        gravity = Gravity.CENTER
        text = "正在刷新..."
    }
}
