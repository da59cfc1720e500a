/*
 * A RelativeLayout that shows a five-column grid of bottom action items, each a title and a
 * background drawable, for the IM screen. Every constructor calls init, which inflates the layout
 * and builds the default items: camera and album always, red packet when the user's level reaches
 * a stored threshold, and agent transfer for privilege 3. A tap goes through the adapter's item
 * listener to the registered OnBottomItemClickListener with the position and title. setDatas
 * replaces and addData appends items afterwards.
 */
package com.draretec.voice.im.widget

import android.content.Context
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.draretec.voice.baselib.provider.SPManager
import com.draretec.voice.baselib.util.LogUtils2
import com.draretec.voice.im.R

class IMBottomGridView : RelativeLayout {
    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context)
    }

    /**
     * These lazy lookups resolve only after init has inflated the layout into this view.
     */
    private val rootLayout: RelativeLayout by lazy { findViewById<RelativeLayout>(R.id.root_layout) }
    private val recyclerview: RecyclerView by lazy { findViewById<RecyclerView>(R.id.list) }

    private var bottomItemClickListener: OnBottomItemClickListener? = null
    /**
     * Property initializers run before the secondary constructor bodies, so the adapter already
     * exists when init attaches it.
     */
    private var adapter: IMBottomGridAdapter = IMBottomGridAdapter(emptyList())

    fun setBottomItemClick(bottomItemClickListener: OnBottomItemClickListener) {
        this.bottomItemClickListener = bottomItemClickListener
    }

    fun setDatas(datas: List<IMBottomBean>) {
        adapter?.setNewData(datas)
    }

    fun addData(data: IMBottomBean) {
        adapter?.addData(data)
    }

    private fun init(context: Context) {
        LayoutInflater.from(context).inflate(R.layout.im_bottom_grid_view, this)

        // 初始化底部 photo / album 操作
        val datas = mutableListOf<IMBottomBean>()
        datas.add(IMBottomBean("拍照", R.drawable.im_drawable_camera))
        datas.add(IMBottomBean("相册", R.drawable.im_drawable_picture))

        // 是否可以显示红包
        val bean = SPManager.getCurrentUserInfo()
        try {
            // The threshold is stored as a string defaulting to "0"; a non-numeric value throws in
            // toInt, is logged below, and hides the red packet. Example: level 5 with "3" stored
            // shows it.
            val level = SPManager.getKeyValue(SPManager.KEY_BOOT_CONFIG_RED_PACKET_PERMISSION, "0")
            if (bean != null && bean.level >= level.toInt()) {
                datas.add(IMBottomBean(context.getString(R.string.im_red_packet), R.drawable.im_drawable_chat_red_icon))
            }
        } catch (e: Exception) {
            LogUtils2.e("e = $e")
        }

        //代理用户转账
        if (bean != null && bean.privilege == 3 ) {
            datas.add(IMBottomBean("代理转账", R.drawable.im_drawable_chat_red_icon))
        }

        recyclerview!!.layoutManager = GridLayoutManager(context, 5)
        adapter!!.onItemClickListener = object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(baseQuickAdapter: BaseQuickAdapter<*, *>, view: View, i: Int) {
                LogUtils2.log("$baseQuickAdapter   $view  $i")
                if (bottomItemClickListener != null) {
                    // The listener is read at tap time, so setting it after construction still
                    // works; callers tell actions apart by the title text.
                    bottomItemClickListener!!.onItemClick(i, (baseQuickAdapter.data[i] as IMBottomBean).title!!)
                }
            }
        }
        recyclerview!!.adapter = adapter

        // Later setDatas calls replace these defaults rather than adding to them.
        setDatas(datas)
    }

    interface OnBottomItemClickListener {
        fun onItemClick(position: Int, type: String)
    }

    class IMBottomGridAdapter(data: List<IMBottomBean>) : BaseQuickAdapter<IMBottomBean, BaseViewHolder>(R.layout.im_bottom_grid_item_view, data) {
        override fun convert(helper: BaseViewHolder, item: IMBottomBean) {
            // Recycled holders keep the previous text or image when a field is skipped here.
            if (!TextUtils.isEmpty(item.title)) {
                helper.setText(R.id.im_item_name, item.title)
            }
            if (item.picRes != 0) {
                helper.setBackgroundRes(R.id.im_item_image, item.picRes)
            }
        }
    }

    class IMBottomBean(var title: String, var picRes: Int = 0)
}
