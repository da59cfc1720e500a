/*
 * Gates paid actions on child mode. checkChildMode reads the child-mode and verification flags
 * from SPManager and passes straight to the callback when they allow it. Otherwise it hands over
 * to the room module's dialog or dismisses.
 */
package com.draretec.voice.baselib.util

import android.content.Context
import com.draretec.voice.baselib.RouterHelper
import com.draretec.voice.baselib.bean.SyUserBean
import com.draretec.voice.baselib.provider.SPManager
import com.draretec.voice.baselib.provider.route.VoiceService

object ChildModeUtils {

    /**
     * Lets a paid action through (callBack.onSuccess) unless child mode is on (boot config
     * identity_child is 1) for a signed-in user without real-name verification
     * (SPManager.getIdentityChildType() 0). Then the room module's verification dialog asks and
     * reports to callBack; with showAuthDialog false, or without that route, callBack.onDismiss
     * runs instead.
     */
    fun checkChildMode(context: Context, user: SyUserBean?, callBack: CheckCallBack, showAuthDialog: Boolean = true) {
        // If reading the child-mode flag fails, it counts as 0, so the action goes through.
        val childModeOn = runCatching { SPManager.getChildMode() }.getOrDefault(0) == 1
        if (user == null || !childModeOn || SPManager.getIdentityChildType() != 0) {
            callBack.onSuccess()
            return
        }
        // as? gives null when the route is missing or returns another type, which leads to
        // onDismiss.
        val voiceService = RouterHelper.getService(route = "/voice/chatRoom") as? VoiceService
        if (showAuthDialog && voiceService != null) {
            voiceService.showBaseAuthDialog(context, callBack)
        } else {
            callBack.onDismiss()
        }
    }

    interface CheckCallBack {
        fun onSuccess()

        fun onDismiss()
    }
}
