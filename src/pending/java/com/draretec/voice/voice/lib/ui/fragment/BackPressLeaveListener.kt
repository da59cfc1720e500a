/*
 * Click handler for a leave dialog on ChatRoomFragment that asks the presenter to leave the
 * channel, then logs a roomLeave event with room, user and position.
 */
package com.draretec.voice.voice.lib.ui.fragment

import android.view.View
import com.draretec.voice.analytics.manager.UmengUtils
import com.draretec.voice.baselib.util.DialogManage
import com.draretec.voice.message.center.lib.MessageCenter

class BackPressLeaveListener(
    private val dialog: DialogManage,
    private val fragment: ChatRoomFragment
) : View.OnClickListener {

    override fun onClick(v: View?) {
        // With no presenter the leave is skipped, yet the event below is still logged.
        fragment.getPresenter()?.leaveChannel(true, true)
        UmengUtils.onEvent(
            dialog.context,
            "roomLeave",
            mapOf(
                "roomID" to fragment.getRoomId(),
                "userID" to MessageCenter.getCurrentUser().userid.toString(),
                "position" to "dialog"
            )
        )
    }
}
