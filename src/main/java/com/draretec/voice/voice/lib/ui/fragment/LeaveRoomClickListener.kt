/*
 * Leaves the room straight from the more-options callback, with no confirm step, then logs
 * "roomLeave" with position "direct" so it can be told apart from the dialog path.
 */
package com.draretec.voice.voice.lib.ui.fragment

import android.view.View
import com.draretec.voice.analytics.manager.UmengUtils
import com.draretec.voice.baselib.util.CommonDialog
import com.draretec.voice.message.center.lib.MessageCenter

class LeaveRoomClickListener(private val dialog: CommonDialog?, val callback: MoreBottomSheetCallback) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Passes false as the first flag, where LeaveDialogClickListener passes true.
        ChatRoomSingleFragment.getPresenter(callback.fragment)?.leaveChannel(false, true)
        // The dialog may be null, so the event can be given a null context; it is logged whether
        // or not a presenter was found.
        UmengUtils.onEvent(dialog?.context, "roomLeave", mutableMapOf(
                "roomID" to ChatRoomSingleFragment.getRoomId(callback.fragment),
                "userID" to MessageCenter.getInstance().userid.toString(),
                "position" to "direct"
        ))
    }
}
