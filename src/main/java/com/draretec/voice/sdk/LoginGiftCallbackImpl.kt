/*
 * Handles the send click from the chat-room login-gift fragment by opening the stored auto-join
 * chat room, tagged "main_login_gift".
 */
package com.draretec.voice.sdk

import com.draretec.voice.baselib.provider.SPManager
import com.draretec.voice.voice.lib.ui.ChatRoomActivity
import com.draretec.voice.voice.lib.ui.fragment.ChatRoomLoginGiftFragment

class LoginGiftCallbackImpl : ChatRoomLoginGiftFragment.Callback {

    override fun onSendClick(packageShow: Boolean) {
        val mainAutoChannel = SPManager.getMainAutoJoinRoomID()
        // A blank stored ID skips opening any room.
        if (mainAutoChannel.isNotBlank()) {
            ChatRoomActivity.load(
                channelID = mainAutoChannel,
                from = "main_login_gift"
            )
        }
    }

}
