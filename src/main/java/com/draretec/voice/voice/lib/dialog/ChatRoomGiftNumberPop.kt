/*
 * A popup lists gift quantities, built from default data, in a RecyclerView. When a row is tapped,
 * its num goes to the callback and the popup is dismissed. showPop places the popup above the
 * anchor view and centres it horizontally. To do this it estimates the popup's height from the row
 * count, because the height is WRAP_CONTENT. dismiss is overridden to notify the callback, so a
 * choice produces onNumberChoose followed by onDismiss.
 */
package com.draretec.voice.voice.lib.dialog

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import com.draretec.voice.baselib.util.CommonUtil
import com.draretec.voice.baselib.util.DensityUtils
import com.draretec.voice.voice.lib.R
import com.draretec.voice.voice.lib.adapter.ChatRoomGiftNumberAdapter
import com.draretec.voice.voice.lib.bean.GiftNumberBeanList
import com.draretec.voice.voice.lib.bean.GiftNumberSimple

/**
 * Function:选择礼物数量Popupwindow
 */
class ChatRoomGiftNumberPop(mContext: Context?) : PopupWindow(mContext) {
    var context: Context? = mContext
    private var mCallback: Callback? = null

    private var giftNumberList: GiftNumberBeanList = GiftNumberSimple.createDefaultData()
    /**
     * The adapter gets the same list object that the click handler indexes, so an adapter position
     * maps directly to a list index.
     */
    private val giftNumberListAdapter = ChatRoomGiftNumberAdapter(giftNumberList.list)
    private lateinit var mRecyclerView: RecyclerView

    init {
        initView()
    }

    private fun initView() {
        val contentView = LayoutInflater.from(context!!).inflate(R.layout.layout_chatroom_gift_number, null)
        contentView?.let {
            this.contentView = it
        }
        isOutsideTouchable = true
        isFocusable = true
        setBackgroundDrawable(ColorDrawable(0x0000000))
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        // This 126dp width must match the 126dp that showPop uses to centre the popup.
        width = DensityUtils.dp2px(126f)

        mRecyclerView = contentView.findViewById(R.id.gift_number_recycler_view)
        mRecyclerView.run {
            addItemDecoration(CommonUtil.getRecyclerViewNoHeaderTailDivider(this@ChatRoomGiftNumberPop.context!!, R.drawable.im_divider_d8d8d8_line))
            layoutManager = LinearLayoutManager(this@ChatRoomGiftNumberPop.context)
            adapter = giftNumberListAdapter
        }

        // The adapter and view arguments are ignored; only the position is used to look up the
        // chosen entry.
        giftNumberListAdapter.setOnItemClickListener { adapter, view, position ->
            mCallback?.let {
                it.onNumberChoose(giftNumberList.list.get(position).num)
            }
            dismiss()
        }
    }

    interface Callback {
        fun onNumberChoose(number : Int)
        fun onDismiss()
    }

    fun setCallBack(callback: Callback) {
        this.mCallback = callback
    }

    /**
     * 展示在view的上方居中位置
     * locView 基于的view
     */
    fun showPop(locView: View) {
        val location = intArrayOf(0, 0)
        locView.getLocationInWindow(location)
        // Shifts left by half the width difference. For example, at density 2 the popup is 252px
        // wide; with the anchor at x=300 and 60px wide, x = 300 - (252-60)/2 = 204. An anchor that
        // has not been measured has a width of 0.
        val x = location[0] - (DensityUtils.dp2px(126f) - locView.measuredWidth) / 2
        // Treats each row as 30dp and leaves a 15dp gap above the anchor; divider height is not
        // counted. For example, 6 rows at density 2 give 6*60 + 30 = 390px above the anchor's top.
        val y = location[1] - (giftNumberList.list.size * DensityUtils.dp2px(30f)) - DensityUtils.dp2px(15f)
        showAtLocation(
            locView,
            Gravity.NO_GRAVITY,
            x,
            y
        )
    }

    override fun dismiss() {
        super.dismiss()
        // Runs after every call to dismiss, so the callback hears about the close even when no
        // number was chosen.
        mCallback?.onDismiss()
    }
}
