/*
 * A clickable text span drawn in a color parsed from a string, in the given typeface and without
 * an underline, which passes clicks to an optional listener.
 */
package com.draretec.voice.baselib.util

import android.graphics.Color
import android.graphics.Typeface
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View

class TextClickSpan constructor(val mColor:String, val mTypeface: Typeface? = Typeface.DEFAULT, var onClickListener: View.OnClickListener? = null ) : ClickableSpan(){
    override fun updateDrawState(ds: TextPaint) {
        super.updateDrawState(ds)
        // parseColor throws IllegalArgumentException if the string is not a recognized color.
        ds.color = Color.parseColor(mColor)
        ds.typeface = mTypeface
        ds.isUnderlineText = false

    }

    override fun onClick(widget: View) {
        onClickListener?.onClick(widget)
    }
}
