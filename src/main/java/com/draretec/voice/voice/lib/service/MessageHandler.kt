/*
 * Consumes each incoming chat-room MessageBean. It first lets the callback process the message,
 * then dispatches on the action string to post EventBus events, store messages under the current
 * channel id through MessageHelper, refresh the current user, or log out. Storing requires both
 * service.channel and its id to be non-null; otherwise the message is silently not saved. Unknown
 * actions have no effect beyond processMessage.
 */
package com.draretec.voice.voice.lib.service

import com.draretec.voice.baselib.provider.SPManager
import com.draretec.voice.message.center.lib.MessageCenter
import com.draretec.voice.message.center.lib.bean.MessageBean
import com.draretec.voice.message.center.lib.bean.MsgBean
import com.draretec.voice.voice.lib.bean.LeaveChannelEvent
import com.draretec.voice.voice.lib.bean.ShowFloatViewEvent
import com.draretec.voice.voice.lib.utils.MessageHelper
import io.reactivex.functions.Consumer
import org.greenrobot.eventbus.EventBus

/**
 * 收到消息处理
 */
class MessageHandler(private val callback: MessageCallback) : Consumer<MessageBean> {
    override fun accept(messageBean: MessageBean) {
        handleMessage(messageBean)
    }

    private fun handleMessage(messageBean: MessageBean) {
        val service = callback.service
        // processMessage runs for every message, before and regardless of the action-specific
        // handling below.
        callback.processMessage(messageBean)
        when (messageBean.action) {
            "channelClosed" -> {
                // Both events go to the default EventBus, and the leave event is posted first.
                EventBus.getDefault().post(LeaveChannelEvent(true))
                EventBus.getDefault().post(ShowFloatViewEvent(null))
            }
            "upMic",
            "downMic",
            "upDirector",
            "downDirector",
            "userSilence",
            "userGetOut",
            "startGame",
            "startDirectorGame",
            "sendMessage",
            "sendGlobalDanmaku",
            "userLevelUpgrade",
            "joinFuns",
            "editFuns",
            "sendBoon",
            "getBoon",
            "concern" -> {
                // These actions are only stored and have no other side effect.
                service.channel?.apply {
                    id?.also {
                        MessageHelper.saveMessage(it, messageBean)
                    }
                }
            }
            "sendGift" -> {
                // If the current user received the gift, their info is fetched again.
                // UserInfoSuccess then stores it in MessageCenter and SPManager, and failures are
                // ignored.
                messageBean.receiver?.apply {
                    if (this.userid == MessageCenter.getCurrentUser().userid) {
                        service.model.fetchUserInfo()
                                .subscribe(UserInfoSuccess, UserInfoFailure)
                    }
                }
                service.channel?.apply {
                    id?.also {
                        // Gifts whose category_id is 3 are not saved. A missing gift gives null,
                        // which is not 3, so that message is saved.
                        if (messageBean.gift?.category_id != 3) {
                            MessageHelper.saveMessage(it, messageBean)
                        }
                    }
                }
            }
            "userJoinChannelSuccess" -> {
                // The server's join-success message is not saved itself. A system alert built from
                // SPManager's stored text, with action chatRoomSystemMessage, is saved in its
                // place.
                val bean = MsgBean(msg = SPManager.getChannelSystemAlert())
                val msg = MessageBean("chatRoomSystemMessage", msg = bean)
                service.channel?.apply {
                    id?.also {
                        MessageHelper.saveMessage(it, msg)
                    }
                }
            }
            "channelLogout" -> {
                // logout is set before leaveChannel is called, so leaveChannel already sees it.
                service.logout = true
                service.leaveChannel(LeaveChannelEvent(true, false))
            }
            "userJoinChannel" -> {
                service.channel?.apply {
                    id?.also {
                        // The join notice is always saved. When the joining user is the current
                        // user, a local welcome message is saved after it.
                        MessageHelper.saveMessage(it, messageBean)
                        //当前用户
                        messageBean.user?.apply {
                            if (this.userid == MessageCenter.getCurrentUser().userid) {
                                //推送欢迎语
                                val welcome = MessageBean("userJoinChannelSuccess", messageBean.user)
                                // The greeting falls back to an empty string when the channel or
                                // its greeting is null.
                                welcome.msg = MsgBean(msg = service.channel?.greeting ?: "")
                                MessageHelper.saveMessage(it, welcome)
                            }
                        }
                    }
                }
            }
            "sendEmoji", "sendDirectorEmoji" -> {
                // Emoji messages are stored the same way as the chat actions above.
                service.channel?.apply {
                    id?.also {
                        MessageHelper.saveMessage(it, messageBean)
                    }
                }
            }
            "clean" -> {
                service.channel?.apply {
                    id?.also {
                        // After clearing, three messages are saved in order: the clean notice, the
                        // system alert, then the greeting.
                        MessageHelper.clearChannelMessage(it)
                        //插入清屏提示
                        val cleanMessage = MessageBean(action = "clean_message", msg = MsgBean(msg = "公屏消息已清除"))
                        MessageHelper.saveMessage(it, cleanMessage)
                        //插入提示消息
                        val bean = MsgBean(msg = SPManager.getChannelSystemAlert())
                        val alertMessage = MessageBean("chatRoomSystemMessage", msg = bean)
                        MessageHelper.saveMessage(it, alertMessage)
                        //插入欢迎语
                        val greetingMessage = MessageBean("userJoinChannelSuccess")
                        greetingMessage.msg = MsgBean(msg = service.channel?.greeting ?: "")
                        MessageHelper.saveMessage(it, greetingMessage)
                    }
                }
            }
        }
    }
}
