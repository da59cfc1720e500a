/*
 * Adds the back-button choice to the room screen. onBackPressed shows a dialog that is built once
 * and kept. Its cancel button minimizes, and its confirm button hands the dialog and this fragment
 * to LeaveDialogClickListener. Minimizing posts a ShowFloatViewEvent with the presenter's channel
 * info and finishes the activity. The companion exposes the presenter, room id and host activity
 * to code that holds only a fragment reference.
 */
package com.draretec.voice.voice.lib.ui.fragment

import android.app.Activity
import android.view.View
import com.draretec.voice.baselib.util.CommonDialog
import com.draretec.voice.voice.lib.R
import com.draretec.voice.voice.lib.bean.ShowFloatViewEvent
import org.greenrobot.eventbus.EventBus
import com.draretec.voice.voice.lib.ui.presenter.ChatRoomPresenter

/**
 * The room screen of one room, as ChatRoomDetailActivity hosts it. The room's listeners and
 * dialogs reach its presenter, room id and activity through the companion.
 */
class ChatRoomSingleFragment : ChatRoomFragment() {

    /**
     * Created on the first back press and reused on later ones.
     */
    private var mLeaveDialog: CommonDialog? = null

    /** Back: leave the room, or stay in it with the room's float window while elsewhere. */
    fun onBackPressed() {
        val dialog = mLeaveDialog ?: CommonDialog(mActivity).also { dialog ->
            dialog.setContent(getString(R.string.voice_chatroom_leave_message))
            dialog.setCancelText(getString(R.string.voice_chatroom_minimize))
            dialog.setConfirmText(getString(R.string.voice_chatroom_leave))
            dialog.setCancelListener(View.OnClickListener { minimize() })
            dialog.setConfirmListener(LeaveDialogClickListener(dialog, this))
            mLeaveDialog = dialog
        }
        dialog.show()
    }

    /** Keeps the room (ChatRoomService stays in it) and shows it in the float window. */
    private fun minimize() {
        // The channel info is null when there is no presenter; the event is posted either way.
        EventBus.getDefault().post(ShowFloatViewEvent(getPresenter()?.getChannelInfo()))
        activity?.finish()
    }

    companion object {
        fun getPresenter(fragment: ChatRoomSingleFragment): ChatRoomPresenter? = fragment.getPresenter()

        fun getRoomId(fragment: ChatRoomSingleFragment): String? = fragment.getRoomId()

        /**
         * The !! throws if the room activity is null, so call this only while the fragment is
         * attached.
         */
        fun getHostActivity(fragment: ChatRoomSingleFragment): Activity = fragment.getRoomActivity()!!
    }
}
