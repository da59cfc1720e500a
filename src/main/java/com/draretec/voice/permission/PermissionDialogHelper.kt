/*
 * The three-argument overload shows NoPermissionDialog, and the four-argument one, which adds a
 * cancel listener, shows PermissionWarnDialog. Each dialog gets the refused permission names and
 * its listeners through apply before show is called, so it opens already filled.
 */
package com.draretec.voice.permission

import android.app.Activity
import android.view.View

/**
 * The dialogs shown when permissions were refused: NoPermissionDialog (refused for good; next leads
 * to the app's settings) and PermissionWarnDialog (refused once; next asks again, or cancel).
 */
object PermissionDialogHelper {

    fun showPermissionDialog(activity: Activity, next: View.OnClickListener, denied: List<String>) {
        NoPermissionDialog(activity).apply {
            setPermission(denied)
            setNextListener(next)
        }.show()
    }

    fun showPermissionDialog(activity: Activity, next: View.OnClickListener, cancel: View.OnClickListener, denied: List<String>) {
        PermissionWarnDialog(activity).apply {
            setPermission(denied)
            setNextListener(next)
            setCancelListener(cancel)
        }.show()
    }
}
