/*
 * Receives share results from ShareUtils for the callback's room; only a success does anything,
 * logging "roomShareSuccess" with the room and user IDs, while cancel and failure are ignored.
 */
package com.draretec.voice.voice.lib.ui.fragment

import com.draretec.voice.analytics.manager.UmengUtils
import com.draretec.voice.message.center.lib.MessageCenter
import com.draretec.voice.share.util.ShareUtils

class ShareCallback(private val callback: MoreBottomSheetCallback) : ShareUtils.SharedCallBack {
    override fun onSuccess() {
        // Needs the fragment to be attached and the room ID to be set, because each !! throws on
        // null.
        UmengUtils.onEvent(callback.fragment.context!!, "roomShareSuccess", mutableMapOf(
                "roomID" to ChatRoomSingleFragment.getRoomId(callback.fragment)!!,
                "userID" to MessageCenter.getInstance().userid.toString()
        ))
    }

    override fun onCancel() {
    }

    override fun onFailed() {
    }
}
