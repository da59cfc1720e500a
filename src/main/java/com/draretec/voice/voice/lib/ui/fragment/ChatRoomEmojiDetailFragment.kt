/*
 * Shows one emoji set as horizontally paged 2 x 5 grids with radio-button page dots, and passes a
 * tapped emoji and the set's type to a callback. initView gives the adapter the same list that
 * setData fills, and it builds the dots from that list's size only once. Later setData calls reach
 * the grid only when the fragment becomes visible or unhidden.
 */
package com.draretec.voice.voice.lib.ui.fragment

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import com.draretec.voice.baselib.base.BaseFragment
import com.draretec.voice.baselib.pagerlayout.HorizontalPageLayoutManager
import com.draretec.voice.baselib.pagerlayout.PagingScrollHelper
import com.draretec.voice.baselib.util.DensityUtils
import com.draretec.voice.message.center.lib.bean.EmojiBean
import com.draretec.voice.voice.lib.R
import com.draretec.voice.voice.lib.adapter.ChatRoomEmojiDetailAdapter

class ChatRoomEmojiDetailFragment : BaseFragment() {

    private val radioGroup by lazy { findViewById(R.id.chat_room_emoji_detail_radiogroup) as RadioGroup }
    private val recyclerView by lazy { findViewById(R.id.chat_room_emoji_detail_review) as RecyclerView }
    private val flingHelper by lazy { PagingScrollHelper() }

    private lateinit var adapter: ChatRoomEmojiDetailAdapter
    /**
     * Set once initView has created the adapter; the visibility callbacks check it so they never
     * touch the lateinit adapter before it exists.
     */
    private var hasInit = false
    private val emojiData = mutableListOf<EmojiBean>()

    private var type = 1

    private var callBack: CallBack? = null

    override fun provideLayout(): Int {
        return R.layout.fragment_chat_room_emoji_detail
    }

    override fun initView(rootView: View) {
        recyclerView.layoutManager = HorizontalPageLayoutManager(2, 5)

        hasInit = true
        adapter = ChatRoomEmojiDetailAdapter(emojiData)
        adapter.bindToRecyclerView(recyclerView)
        adapter.setOnItemClickListener { _, _, position ->
            emojiData.getOrNull(position)?.run {
                callBack?.onEmojiSend(type, this)
            }
        }
        flingHelper.setUpRecyclerView(recyclerView)
        flingHelper.setOnPageChangeListener(object : PagingScrollHelper.OnPageChangeListener {
            override fun onPageChange(index: Int) {
                // Each dot's id equals its page index, so checking the page index selects the
                // matching dot.
                radioGroup.check(index)
            }
        })
        updateRadioButtons()
    }

    private fun updateRadioButtons() {
        val currentCount = radioGroup.childCount
        // One indicator per page of 2 x 5 emojis
        val max = Math.ceil(emojiData.size.toDouble() / 10).toInt()
        // Keeps the existing dots when the page count is unchanged; for example, 23 emojis give
        // ceil(2.3) = 3 pages. An empty list always rebuilds, leaving no dots.
        if (max == currentCount && max != 0) {
            return
        }
        radioGroup.removeAllViews()
        for (i in 0 until max) {
            val radioButton = RadioButton(context)
            val lp = RadioGroup.LayoutParams(DensityUtils.dp2px(4F), DensityUtils.dp2px(4F))
            // The last dot gets no right margin, so space appears only between dots.
            lp.rightMargin = if (i == max - 1) 0 else DensityUtils.dp2px(6F)
            radioButton.layoutParams = lp
            radioButton.background = context?.resources?.getDrawable(R.drawable.iv_chatroom_rb_bg)
            radioButton.id = i
            radioGroup.addView(radioButton)
        }
        radioGroup.check(0)
    }

    /**
     * Refills the list in place rather than replacing it, so an adapter already built sees the new
     * items after its next refresh.
     */
    fun setData(type: Int, data: List<EmojiBean>) {
        this.type = type
        emojiData.clear()
        emojiData.addAll(data)
    }

    fun setCallback(callBack: CallBack) {
        this.callBack = callBack
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser && hasInit) {
            adapter.notifyDataSetChanged()
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden && hasInit) {
            adapter.notifyDataSetChanged()
        }
    }

    /**
     * Receives the type given to setData together with the tapped emoji.
     */
    interface CallBack {
        fun onEmojiSend(type:Int,emoji: EmojiBean)
    }
}
