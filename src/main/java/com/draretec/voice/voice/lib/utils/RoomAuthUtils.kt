/*
 * Decides, before a room opens, whether the real-name dialog is needed.
 */
package com.draretec.voice.voice.lib.utils

import android.app.Activity
import android.content.Context
import com.draretec.voice.baselib.provider.SPManager
import com.draretec.voice.baselib.util.ChildModeUtils
import com.draretec.voice.voice.lib.ui.ChatRoomActivity

/**
 * The real-name check before entering a room.
 */
object RoomAuthUtils {

    /**
     * True once the user has passed a real-name check (level 1 or above).
     */
    fun isIdentityVerified(context: Context): Boolean {
        // Reads only the saved identity level, and the context is not used.
        return SPManager.getIdentityChildType() > 0
    }

    /**
     * Shows the identity dialog and runs block when the user goes on into the room; choosing to
     * verify first closes the entering activity. Entering one's own stream (needPassword false)
     * runs block at once.
     */
    fun checkIdentity(context: Context, needPassword: Boolean, block: () -> Unit) {
        // With no password needed, block runs at once and no dialog is shown.
        if (!needPassword) {
            block()
            return
        }
        ChatRoomActivity.showBaseAuthDialog(context, object : ChildModeUtils.CheckCallBack {
            // Going on from the dialog runs block.
            override fun onSuccess() {
                block()
            }

            // Dismissing closes the calling activity when the context is one; any other context
            // stays open.
            override fun onDismiss() {
                (context as? Activity)?.finish()
            }
        })
    }
}
