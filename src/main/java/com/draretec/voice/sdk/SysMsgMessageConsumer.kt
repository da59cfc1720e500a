/*
 * Handles each message bean on the main thread: it logs every bean, and a "sendSysMsg" action
 * shows a badge on the owner's activity and records that an unread system message exists.
 */
package com.draretec.voice.sdk

import com.draretec.voice.baselib.provider.SPManager
import com.draretec.voice.baselib.util.LogUtils2
import com.draretec.voice.message.center.lib.bean.MessageBean

import io.reactivex.functions.Consumer

internal class SysMsgMessageConsumer(
    private val owner: SysMsgNoticeCallback
) : Consumer<MessageBean> {
    override fun accept(bean: MessageBean) {
        LogUtils2.log("NoticeCallback", "socket message  $bean ")

        // Any other action is logged but otherwise ignored.
        when (bean.action) {
            "sendSysMsg" -> {
                owner.activity.showBadge(position = 3, badgeCount = 1)
                //有新的系统消息
                SPManager.setUnreadSysMsg(true)

            }
        }
    }
}
