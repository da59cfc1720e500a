/*
 * An ImageView that shows the mine_red_dot drawable, set at construction, with overloaded
 * constructors so it can be inflated from XML.
 */
package com.draretec.voice.mine.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import com.draretec.voice.mine.R

class MainBottomBadge @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
)
    : ImageView(context, attrs, defStyleAttr) {
    init {
        setImageResource(R.drawable.mine_red_dot)
    }
}
