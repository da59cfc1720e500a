/*
 * Tracks a sent chat row's outcome. Both callbacks first update the local black-friend table
 * through onSendResult, then fix the row's progress and status views, then post an EMMessageEvent.
 * ChatPresenter's own send callback also uses the static onSendResult.
 */
package com.draretec.voice.im.provider

import android.view.View
import com.chad.library.adapter.base.BaseViewHolder
import com.draretec.voice.baselib.constants.EventCodes
import com.draretec.voice.baselib.db.BlackFriendUtils
import com.draretec.voice.baselib.models.BlackFriend
import com.draretec.voice.im.R
import com.draretec.voice.im.bean.EMMessageEvent
import com.hyphenate.EMCallBack
import com.hyphenate.EMError
import com.hyphenate.chat.EMMessage
import org.greenrobot.eventbus.EventBus

/**
 * Follows a message of a chat row while it is being sent: the row loses its progress and shows the
 * failure mark on an error, and the chat screen is told (EMMessageEvent) to show the new state.
 */
class MessageStatusCallback(private val helper: BaseViewHolder, private val message: EMMessage) : EMCallBack {

    companion object {
        /**
         * A send the addressee refused (they blocked this user) puts them in the local black-friend
         * table from that time on; a later send that goes through takes them out again.
         */
        fun onSendResult(message: EMMessage, code: Int) {
            // Received messages say nothing about whether the partner blocked this user.
            if (message.direct() != EMMessage.Direct.SEND) return
            if (code == 0) {
                BlackFriendUtils.removeBlackFriend(message.to)
            } else if (code == EMError.USER_PERMISSION_DENIED) {
                // The blocked entry is keyed on the addressee and stamped with the message's time;
                // other error codes leave the table as it is.
                BlackFriendUtils.addBlackFriend(BlackFriend(null, message.to, message.msgTime))
            }
        }
    }

    override fun onSuccess() {
        onSendResult(message, 0)
        helper.getView<View>(R.id.progress_bar)?.visibility = View.INVISIBLE
        helper.getView<View>(R.id.msg_status)?.visibility = View.INVISIBLE
        // The event is posted on success and on failure alike, so the chat screen redraws in both
        // cases.
        EventBus.getDefault().post(EMMessageEvent(EventCodes.EventCode.emMessage, message))
    }

    override fun onError(code: Int, error: String?) {
        onSendResult(message, code)
        helper.getView<View>(R.id.progress_bar)?.visibility = View.INVISIBLE
        // Only a failure leaves the status mark visible, and MessageStatusClickListener uses that
        // mark to send again.
        helper.getView<View>(R.id.msg_status)?.visibility = View.VISIBLE
        EventBus.getDefault().post(EMMessageEvent(EventCodes.EventCode.emMessage, message))
    }

    override fun onProgress(progress: Int, status: String?) {}
}
