/*
 * Lists group red packets in a chat room. Each row shows the owner's name, trimmed to 80dp, and a
 * circular avatar. Before a packet opens, the row shows a countdown; once it has opened, it shows
 * a claim button. setData replaces the shown list with a copy held by the adapter. Clicks on the
 * claim button go through the adapter's child-click listener.
 */
package com.draretec.voice.voice.lib.adapter

import android.text.TextUtils
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.draretec.voice.baselib.util.DensityUtils
import com.draretec.voice.baselib.util.DurationFormatter
import com.draretec.voice.baselib.util.ImageLoader
import com.draretec.voice.voice.lib.R
import com.draretec.voice.voice.lib.bean.RedPackBean

class ChatRoomGetGroupRedAdapter(data: List<RedPackBean>) : BaseQuickAdapter<RedPackBean, BaseViewHolder>(R.layout.item_chatroom_get_group_red, data) {

    /**
     * Owned copy handed to setNewData, so later changes to a caller's list do not reach the
     * adapter.
     */
    private val redPackList = ArrayList<RedPackBean>()

    override fun convert(helper: BaseViewHolder?, item: RedPackBean) {
        // Called without a suffix, so only the plain ellipsize branch of wrapTextWithMaxWidth runs
        // here.
        helper?.setText(R.id.item_get_group_red_user_name, wrapTextWithMaxWidth(helper, item.owner_name, R.id.item_get_group_red_user_name, DensityUtils.DisplayUtils.dp2px(80f)))

        helper?.let { ImageLoader.showCircleImg(item.owner_avatar, it.getView(R.id.item_get_group_red_user_icon), R.drawable.sy_drawable_default_head_photo) }

        // A value of zero or more is taken as seconds left until opening: the button is hidden and
        // the countdown shown.
        if (item.start_time_now_diff >= 0) {
            helper?.setGone(R.id.item_get_group_red_btn, false)
            helper?.setGone(R.id.item_get_group_red_count, true)
            // Seconds become milliseconds for the formatter, e.g. 90 becomes 90000.
            val millisToStart = item.start_time_now_diff * 1000L
            helper?.setText(R.id.item_get_group_red_count, DurationFormatter.formatDuration(millisToStart))
        } else {
            // A negative value means the packet is open, so the button shows and the countdown
            // hides.
            helper?.setGone(R.id.item_get_group_red_btn, true)
            helper?.setGone(R.id.item_get_group_red_count, false)
        }
        helper?.addOnClickListener(R.id.item_get_group_red_btn)
    }

    /**
     * Clears and refills the owned list before passing it on, so a second call replaces the rows
     * rather than adding to them.
     */
    fun setData(data: List<RedPackBean>) {
        redPackList.clear()
        redPackList.addAll(data)
        setNewData(redPackList)
    }

    /**
     * Uses the target TextView's paint to measure, so the result fits that view's font and size.
     * If the view is not found, the content is returned untouched.
     */
    private fun wrapTextWithMaxWidth(helper: BaseViewHolder, content: CharSequence, resId: Int, maxWidth: Float, suffix: String = ""): CharSequence {
        val tv = helper.getView<TextView>(resId)
        if (tv != null) {
            return if (suffix.isNotEmpty()) {
                var ellipsized = false
                // Reserves the suffix's width so the suffix can be added back after truncation and
                // still fit within maxWidth.
                val ellipsizeText = TextUtils.ellipsize("$content$suffix", tv.paint, maxWidth - tv.paint.measureText(suffix),
                        TextUtils.TruncateAt.END, false, object : TextUtils.EllipsizeCallback {
                    override fun ellipsized(start: Int, end: Int) {
                        // A start above zero means characters were cut, so the suffix must be
                        // added back.
                        ellipsized = start > 0
                    }
                })
                if (ellipsized) {
                    "$ellipsizeText$suffix"
                } else {
                    // Nothing was cut, so the text already ends with the suffix.
                    ellipsizeText.toString()
                }
            } else {
                TextUtils.ellipsize(content, tv.paint, maxWidth, TextUtils.TruncateAt.END)
            }
        }
        return content
    }
}
