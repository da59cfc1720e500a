/*
 * Tab view for a MagicIndicator pager strip that inflates an icon layout once, then swaps which of
 * its two ImageViews shows as selection changes.
 */
package com.draretec.voice.voice.lib.widget

import android.content.Context
import android.view.View
import android.widget.ImageView

import com.draretec.voice.voice.lib.R

import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.CommonPagerTitleView

class IconPagerTabView(context : Context) : CommonPagerTitleView(context){

    init {
        setContentView(R.layout.item_room_icon_tab)
    }

    /**
     * Uses GONE, not INVISIBLE, so only the visible icon takes layout space; index and totalCount
     * are ignored.
     */
    override fun onSelected(index: Int, totalCount: Int) {
        findViewById<ImageView>(R.id.iconSelected).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.icon).visibility = View.GONE
    }

    override fun onDeselected(index: Int, totalCount: Int) {
        findViewById<ImageView>(R.id.iconSelected).visibility = View.GONE
        findViewById<ImageView>(R.id.icon).visibility = View.VISIBLE
    }
}
