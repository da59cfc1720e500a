/*
 * Tab title for the MagicIndicator common navigator that shows the item_icon_tab layout and
 * switches between two icons. onSelected shows iconSelected and hides icon, and onDeselected does
 * the reverse. Both look up their views through findCachedView, which keeps each findViewById
 * result per id until clearViews empties the map.
 */
package com.draretec.voice.baselib.widget

import android.content.Context
import android.view.View
import android.widget.ImageView
import com.draretec.voice.baselib.R
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.CommonPagerTitleView

class IconPagerTabView(context: Context) : CommonPagerTitleView(context) {

    init {
        // This must run before any findCachedView call, because the ids are looked up inside this
        // inflated layout.
        setContentView(R.layout.item_icon_tab)
    }

    override fun onSelected(index: Int, totalCount: Int) {
        findCachedView<ImageView>(R.id.iconSelected).visibility = View.VISIBLE
        findCachedView<ImageView>(R.id.icon).visibility = View.GONE
    }


    override fun onDeselected(index: Int, totalCount: Int) {
        findCachedView<ImageView>(R.id.iconSelected).visibility = View.GONE
        findCachedView<ImageView>(R.id.icon).visibility = View.VISIBLE
    }

    /**
     * 简单封装findViewById方法，让其具备缓存View的功能
     * */
    private var viewCache: HashMap<Int, View?>? = null
    /**
     * The map is created on the first call. After that, each id reaches findViewById only once,
     * and later calls return the stored view.
     */
    fun <T: View> findCachedView(id: Int): T {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        // A stored null counts as a miss, so an id that was not found is searched again on every
        // call.
        var view = viewCache!![id]
        if(view == null) {
            view = findViewById(id)
            viewCache!![id] = view
        }
        return view as T
    }

    fun clearViews() {
        // After clearing, the next lookups go back to findViewById.
        viewCache?.clear()
    }
}
