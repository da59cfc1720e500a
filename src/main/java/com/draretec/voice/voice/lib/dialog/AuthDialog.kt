/*
 * A plain dialog whose only content is a padded TextView with a fixed message, shown for a login
 * result.
 */
package com.draretec.voice.voice.lib.dialog

import android.app.Activity
import android.support.v7.app.AppCompatDialog
import android.widget.TextView
import com.draretec.voice.baselib.bean.LetvLoginBean
import com.draretec.voice.voice.lib.R

/**
 * The prompt of ChatRoomLoginActivity's sign-in with the host's account (its showAuthDialog, which
 * nothing calls yet): a line of text; the screen behind closes when it is dismissed.
 */
class AuthDialog(context: Activity) : AppCompatDialog(context) {

    fun show(bean: LetvLoginBean) {
        setContentView(TextView(context).apply {
            setPadding(48, 48, 48, 48)
            setText(R.string.auth_dialog_message)
        })
        // When need_mobile is true, touching outside the dialog no longer cancels it.
        setCanceledOnTouchOutside(!bean.need_mobile)
        show()
    }
}
