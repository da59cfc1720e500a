/*
 * Fills each row of a draggable conversation list from an EMConversation: the unread badge, the
 * peer's name and avatar, a one-line preview of the last message with a send-status icon, its
 * time, and the peer's gender and age. Peer profile data comes from a SyUserBean JSON attribute on
 * the latest message received from the other side, or else from the copy SPManager keeps for each
 * conversation ID. A profile parsed from a message is saved to SPManager only when no copy exists
 * yet. The right-hand and content areas are registered as child clicks, so the owning screen
 * handles them.
 */
package com.draretec.voice.im.adapter

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseItemDraggableAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.hyphenate.chat.EMConversation
import com.hyphenate.chat.EMMessage
import com.le.a.config.AppConfig
import com.draretec.voice.baselib.bean.SyUserBean
import com.draretec.voice.baselib.db.BlackFriendUtils
import com.draretec.voice.baselib.provider.SPManager
import com.draretec.voice.baselib.util.DensityUtils
import com.draretec.voice.baselib.util.DurationFormatter
import com.draretec.voice.baselib.util.GsonUtils
import com.draretec.voice.baselib.util.ImageLoader
import com.draretec.voice.baselib.util.LogUtils2
import com.draretec.voice.baselib.widget.GenderAgeView
import com.draretec.voice.baselib.widget.SyVipLevelView
import com.draretec.voice.im.R
import com.draretec.voice.im.emoji.EmoticonUtils
import com.draretec.voice.im.utils.MessageContentFormatter
import com.vanniktech.emoji.EmojiTextView

class MessageListAdapter(data: MutableList<EMConversation>) : BaseItemDraggableAdapter<EMConversation, BaseViewHolder>(R.layout.im_row_message_list_item, data) {


    override fun convert(helper: BaseViewHolder, item: EMConversation) {
        bindConversation(helper, item)
    }

    protected fun bindConversation(helper: BaseViewHolder, conversation: EMConversation) {
        helper.addOnClickListener(R.id.im_concern_right).addOnClickListener(R.id.im_concern_content)


        // The badge caps at 999: 1500 unread shows "999+", 42 shows "42", and 0 hides the badge.
        if (conversation.unreadMsgCount > 0) {
            // show unread message count
            if (conversation.unreadMsgCount > 999) {
                helper.setText(R.id.unread_msg_number, "999+")
            } else {
                helper.setText(R.id.unread_msg_number, conversation.unreadMsgCount.toString() + "")
            }
            helper.setVisible(R.id.unread_msg_number, true)
        } else {
            helper.setVisible(R.id.unread_msg_number, false)
        }
        var userInfo: SyUserBean? = null
        // Until the peer has sent a message there is no attribute to read, so only the cached
        // profile is used.
        if (conversation.latestMessageFromOthers == null) {
            userInfo = SPManager.getUserInfo(conversation.conversationId())
        } else {
            // Starts empty so that a missing or unreadable syUserInfo attribute falls back to the
            // cached profile below; when getStringAttribute throws, the error is only logged.
            var jsonStr: String? = ""
            try {
                jsonStr = conversation.latestMessageFromOthers.getStringAttribute("syUserInfo")
            } catch (e: Exception) {
                e.printStackTrace()
                LogUtils2.e(e.toString())
            }
            LogUtils2.d(jsonStr.toString())
            if (TextUtils.isEmpty(jsonStr)) {
                userInfo = SPManager.getUserInfo(conversation.conversationId())
            } else {
                userInfo = GsonUtils.instance.jsonToBean<SyUserBean>(jsonStr!!, SyUserBean::class.java)
            }
        }
        if (userInfo != null) {
            // The cache is written only while it is empty, so the first profile stored for a
            // conversation is kept even if later messages carry newer data.
            if (SPManager.getUserInfo(conversation.conversationId()) == null) {
                SPManager.setUserInfo(conversation.conversationId(), userInfo)
            }
        }
        var nameView = helper.getView<TextView>(R.id.im_name)
        // The name's width leaves 235dp of the screen for the other views in the row; a missing
        // username falls back to the conversation ID.
        nameView.setMaxWidth(AppConfig.screenWidth - DensityUtils.dp2px(235f))
        var name = userInfo?.username
        if (name == null) {
            name = conversation.conversationId()
        }
        nameView.setText(name)
        val avatarUrl = userInfo?.avatar_imgurl
        ImageLoader.showCircleImg(avatarUrl, helper.getView(R.id.avatar), R.drawable.sy_drawable_default_head_photo)
        // An empty conversation leaves the preview, status icon and time views as they were.
        if (conversation.allMsgCount != 0) {
            val lastLastMessage = conversation.lastMessage
            val message = helper.getView<EmojiTextView>(R.id.message)
            message.setMaxLines(1)
            message.setEllipsize(TextUtils.TruncateAt.END)
            var content = MessageContentFormatter.formatContent(lastLastMessage, mContext)
            var ePsb = EmoticonUtils.replaceEmoticons(content)
            // Cuts the preview to screenWidth minus dp2px(100f) pixels; e.g. with screenWidth 1080
            // and 300 from dp2px, the text is cut at 780 pixels. Only the SUCCESS branch uses this
            // cut text; the other branches set the full text and rely on the single line and end
            // ellipsis set above.
            var sequence = TextUtils.ellipsize(ePsb,
                    message.getPaint(), (AppConfig.screenWidth - DensityUtils.dp2px(100f)).toFloat(), TextUtils.TruncateAt.END);
            // SUCCESS hides the status icon, INPROGRESS shows the in-progress icon, and FAIL shows
            // the fail icon unless the rejection notice below applies.
            if (conversation.getLastMessage().status() == EMMessage.Status.SUCCESS) {
                message.setText(sequence, TextView.BufferType.NORMAL)
                helper.setGone(R.id.im_error_tip, false);
            } else if (conversation.getLastMessage().status() == EMMessage.Status.INPROGRESS) {
                var errorTip = helper.getView<ImageView>(R.id.im_error_tip);
                errorTip.setBackgroundResource(R.drawable.im_drawable_message_inprogress)
                errorTip.setVisibility(View.VISIBLE)
                message.setText(EmoticonUtils.replaceEmoticons(MessageContentFormatter.formatContent(lastLastMessage, mContext)), TextView.BufferType.NORMAL)
            } else if (conversation.getLastMessage().status() == EMMessage.Status.FAIL) {
                var errorTip = helper.getView<ImageView>(R.id.im_error_tip);
                // a sent message that the blacklisting recipient refused gets its own notice
                var rejected = false
                // Only a message this side sent is checked: if BlackFriendUtils finds its
                // recipient, the preview is replaced by a fixed notice and the icon is hidden.
                if (conversation.lastMessage.direct() == EMMessage.Direct.SEND) {
                    val to = conversation.lastMessage.to
                    val blackFriend = BlackFriendUtils.isBlackFriend(to)
                    if (blackFriend != null) {
                        message.setText("消息已发出，但被对方拒收了。")
                        errorTip.setVisibility(View.GONE)
                        rejected = true
                    }
                }
                if (!rejected) {
                    message.setText(EmoticonUtils.replaceEmoticons(MessageContentFormatter.formatContent(lastLastMessage, mContext)), TextView.BufferType.NORMAL)
                    errorTip.setBackgroundResource(R.drawable.im_drawable_message_fail)
                    errorTip.setVisibility(View.VISIBLE)
                }
            } else {
                // Any other status only sets the text and does not change im_error_tip.
                message.setText(EmoticonUtils.replaceEmoticons(MessageContentFormatter.formatContent(lastLastMessage, mContext)), TextView.BufferType.NORMAL)
            }
            helper.setText(R.id.time, DurationFormatter.formatTime(lastLastMessage.getMsgTime()))
        }
        // With a profile, the level view is set but kept hidden and the gender and age view is
        // shown; without one, both are hidden.
        if (userInfo != null) {
            val levelLayout = helper.getView<SyVipLevelView>(R.id.im_ll_viplevel_layout)
            levelLayout.setVisibility(View.GONE)
            levelLayout.setLevel(userInfo.level)
            val ageAndGenderLayout = helper.getView<GenderAgeView>(R.id.im_ll_gender_age_layout)
            ageAndGenderLayout.setVisibility(View.VISIBLE)
            ageAndGenderLayout.setGenderAge(userInfo.gender, userInfo.age)
        } else {
            val levelLayout = helper.getView<SyVipLevelView>(R.id.im_ll_viplevel_layout)
            levelLayout.setVisibility(View.GONE)
            val ageAndGenderLayout = helper.getView<GenderAgeView>(R.id.im_ll_gender_age_layout)
            ageAndGenderLayout.setVisibility(View.GONE)
        }
    }

}
