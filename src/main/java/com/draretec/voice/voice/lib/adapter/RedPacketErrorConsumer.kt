/*
 * Every failure ends the same way, whatever the throwable: the row's text view gets the prepared
 * text with no image. Takes the same four values as RedPacketSuccessConsumer.
 */
package com.draretec.voice.voice.lib.adapter

import android.text.SpannableString
import com.chad.library.adapter.base.BaseViewHolder
import com.draretec.voice.baselib.bean.SyUserBean
import com.draretec.voice.message.center.lib.bean.MessageBean
import com.draretec.voice.voice.lib.R
import io.reactivex.functions.Consumer

/**
 * The gift icon could not be loaded: the win message shows as text alone.
 */
class RedPacketErrorConsumer(
    private val text: SpannableString,
    private val user: SyUserBean,
    private val item: MessageBean,
    private val helper: BaseViewHolder
) : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        helper.setText(R.id.item_chatroom_msg_only_text_tv, text)
    }
}
