/*
 * Adds a scale step to the colour-changing tab title inside the selection callbacks.
 */
package com.draretec.voice.baselib.widget

import android.content.Context
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView

/**
 * A tab title that changes colour like ColorTransitionPagerTitleView and grows to full size while
 * selected (minScale otherwise).
 */
class ScaleTransitionPagerTitleView(context: Context) : ColorTransitionPagerTitleView(context) {

    var minScale = 0.75f

    override fun onSelected(index: Int, totalCount: Int) {
        super.onSelected(index, totalCount)
        // The scale jumps to its new value at once; nothing animates it between states.
        scaleX = 1f
        scaleY = 1f
    }

    override fun onDeselected(index: Int, totalCount: Int) {
        super.onDeselected(index, totalCount)
        // A changed minScale takes effect at the next deselection.
        scaleX = minScale
        scaleY = minScale
    }
}
