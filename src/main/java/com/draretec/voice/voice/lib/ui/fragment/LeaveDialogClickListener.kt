/*
 * Handles the confirm button of a leave dialog: it tells the fragment's presenter to leave the
 * channel, then logs a "roomLeave" analytics event with position "dialog".
 */
package com.draretec.voice.voice.lib.ui.fragment

import android.view.View
import com.draretec.voice.analytics.manager.UmengUtils
import com.draretec.voice.baselib.util.CommonDialog
import com.draretec.voice.message.center.lib.MessageCenter

class LeaveDialogClickListener(private val dialog: CommonDialog, private val fragment: ChatRoomSingleFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Passes true as the first flag, where LeaveRoomClickListener passes false; what the flags
        // do is decided inside leaveChannel.
        ChatRoomSingleFragment.getPresenter(fragment)?.leaveChannel(true, true)
        // The event is logged even when no presenter is found, since only the leave call is
        // null-guarded.
        UmengUtils.onEvent(dialog.context, "roomLeave", mutableMapOf(
                "roomID" to ChatRoomSingleFragment.getRoomId(fragment),
                "userID" to MessageCenter.getInstance().userid.toString(),
                "position" to "dialog"
        ))
    }
}
