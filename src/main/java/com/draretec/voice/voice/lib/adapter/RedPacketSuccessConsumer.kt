/*
 * Appends the loaded bitmap to the prepared text as an image span and sets the result on the row's
 * text view.
 */
package com.draretec.voice.voice.lib.adapter

import android.graphics.Bitmap
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ImageSpan
import com.chad.library.adapter.base.BaseViewHolder
import com.draretec.voice.baselib.bean.SyUserBean
import com.draretec.voice.message.center.lib.bean.MessageBean
import com.draretec.voice.voice.lib.R
import io.reactivex.functions.Consumer

/**
 * The gift icon is loaded: the win message shows with the icon after its text.
 */
class RedPacketSuccessConsumer(
    private val text: SpannableString,
    private val user: SyUserBean,
    private val item: MessageBean,
    private val helper: BaseViewHolder
) : Consumer<Bitmap> {
    override fun accept(bitmap: Bitmap) {
        val builder = SpannableStringBuilder(text)
        // The image stands in for one appended space, so text of length 12 puts the span over 12
        // to 13. Working on a builder leaves text itself unchanged.
        val start = builder.length
        builder.append(" ")
        // EXCLUSIVE_EXCLUSIVE keeps the span from growing over text inserted at either end.
        builder.setSpan(ImageSpan(helper.itemView.context, bitmap), start, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        helper.setText(R.id.item_chatroom_msg_only_text_tv, builder)
    }
}
