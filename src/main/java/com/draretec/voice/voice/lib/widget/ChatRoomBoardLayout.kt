/*
 * Shows up to three rank avatars and a "more" button, and passes taps to one OnItemClickListener.
 * setData stores the rank and shows or hides each avatar. The click listeners read the stored rank
 * when tapped, so they always use the latest data.
 */
package com.draretec.voice.voice.lib.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import com.draretec.voice.baselib.bean.SyUserBean
import com.draretec.voice.baselib.util.ImageLoader
import com.draretec.voice.gift.lib.bean.TopUserBean
import com.draretec.voice.voice.lib.R

/**
 * The gift board: the avatars of the first three of a rank and a "more" arrow.
 */
class ChatRoomBoardLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    /**
     * Avatar taps give the user and their 0-based place; the arrow gives onMoreClick.
     */
    interface OnItemClickListener {
        fun onItemClick(userBean: SyUserBean, position: Int)
        fun onMoreClick()
    }

    /**
     * The three avatar views, in rank order; index 0 is first place.
     */
    private val avatars: List<ImageView>
    private var mListener: OnItemClickListener? = null
    /**
     * Empty until setData, so early taps do nothing.
     */
    private var mData: List<TopUserBean> = emptyList()

    init {
        // Inflates into this layout, so the ids below are found among its children.
        LayoutInflater.from(context).inflate(R.layout.layout_chatroom_board, this, true)
        avatars = listOf(findViewById(R.id.chatroom_board_avatar_1), findViewById(R.id.chatroom_board_avatar_2),
            findViewById(R.id.chatroom_board_avatar_3))
        avatars.forEachIndexed { index, view ->
            view.setOnClickListener {
                // The user passed on carries only userid and username, copied from the rank entry.
                mData.getOrNull(index)?.let { top -> mListener?.onItemClick(SyUserBean().apply { userid = top.userid; username = top.username }, index) }
            }
        }
        // The arrow reports a tap whether or not there is data.
        findViewById<ImageView>(R.id.chatroom_board_more).setOnClickListener { mListener?.onMoreClick() }
    }

    /** The rank, highest first; null or empty clears the board. */
    fun setData(list: List<TopUserBean>?) {
        // Null is stored as an empty list, which hides all three avatars.
        mData = list ?: emptyList()
        avatars.forEachIndexed { index, view ->
            val top = mData.getOrNull(index)
            // Places beyond the list are hidden. For example, a rank of two hides the third
            // avatar.
            if (top == null) {
                view.visibility = GONE
            } else {
                view.visibility = VISIBLE
                // Falls back to the default head drawable.
                ImageLoader.showCircleImg(top.avatar_imgurl, view, R.drawable.sy_drawable_default_head_photo)
            }
        }
    }

    /**
     * A new listener replaces the old one.
     */
    fun setOnItemClickListener(listener: OnItemClickListener) {
        mListener = listener
    }
}
