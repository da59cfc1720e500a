/*
 * Inflates the room's "more" menu into a bottom sheet and wires its four rows to the callback. The
 * info and close rows are hidden unless isManager is true. Every handler dismisses the sheet
 * before calling back, so whatever the callback opens appears with the sheet already gone.
 */
package com.draretec.voice.voice.lib.dialog

import android.content.Context
import android.support.design.widget.BottomSheetDialog
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.draretec.voice.voice.lib.R

/**
 * The room's "more" sheet: share the room, leave it, and for the host (and admins) the room's
 * settings and closing it. Each tap closes the sheet and goes to the callback.
 */
class ChatRoomMoreBottomSheet(
    context: Context,
    private val isManager: Boolean,
    private val callback: ChatRoomMoreBottomSheetCallback
) : BottomSheetDialog(context) {

    init {
        val view = LayoutInflater.from(context).inflate(R.layout.layout_chatroom_more, null)
        setContentView(view)
        view.findViewById<TextView>(R.id.layout_chatroom_more_share).setOnClickListener {
            dismiss()
            callback.shareRoom()
        }
        view.findViewById<TextView>(R.id.layout_chatroom_more_leave).setOnClickListener {
            dismiss()
            callback.leaveRoom()
        }
        view.findViewById<TextView>(R.id.layout_chatroom_more_info).apply {
            // GONE rather than INVISIBLE, so the hidden rows take no space and the sheet is
            // shorter for users who are not managers.
            visibility = if (isManager) View.VISIBLE else View.GONE
            setOnClickListener {
                dismiss()
                callback.showRoomInfo()
            }
        }
        view.findViewById<TextView>(R.id.layout_chatroom_more_close).apply {
            visibility = if (isManager) View.VISIBLE else View.GONE
            setOnClickListener {
                dismiss()
                callback.closeRoom()
            }
        }
    }

    interface ChatRoomMoreBottomSheetCallback {
        fun shareRoom()
        fun leaveRoom()
        fun showRoomInfo()
        fun closeRoom()
    }
}
