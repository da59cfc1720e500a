/*
 * Groups helpers used around API errors and notices. They include a once-per-run prompt to switch
 * notifications on, opening the system notification settings, formatting voice lengths, and the
 * text to show for an ApiException. The prompt keeps its own flag, and show checks needShow
 * itself.
 */
package com.draretec.voice.voice.lib.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.support.v4.app.NotificationManagerCompat
import android.view.View
import com.draretec.voice.baselib.util.CommonDialog
import com.draretec.voice.voice.lib.R

/**
 * A stateless object, apart from the prompt's asked flag.
 */
object ApiErrorUtils {

    /**
     * The prompt to switch the app's notifications on, so room notices are not missed.
     */
    object OpenNotifyClickListener {

        /**
         * Lives as long as the process, so each new run of the app may ask once again.
         */
        private var asked = false

        /**
         * True while notifications are off and the user has not been asked in this run.
         */
        fun needShow(context: Context): Boolean {
            // asked is checked first, so after the first prompt the notification setting is no
            // longer read.
            return !asked && !NotificationManagerCompat.from(context).areNotificationsEnabled()
        }

        /**
         * Asks once per run, and only while needShow holds; the right button opens the settings.
         */
        fun show(context: Context) {
            if (!needShow(context)) return
            // Set before the dialog is built, so dismissing or cancelling it still counts as
            // asked.
            asked = true
            // The two-button dialog with its callback (utils.OpenNotifyClickListener), which holds the dialog through a Ref.
            val dialog = kotlin.jvm.internal.Ref.ObjectRef<com.draretec.voice.mine.widget.MyDressHomeDialog>()
            dialog.element = com.draretec.voice.mine.widget.MyDressHomeDialog(context)
            dialog.element.setMessage(context.getString(R.string.room_open_notify_hint))
            dialog.element.setLeftText("取消")
            dialog.element.setRightText("去开启")
            // The callback gets the Ref and the context, so it can reach the dialog after show.
            dialog.element.setCallback(com.draretec.voice.voice.lib.utils.OpenNotifyClickListener(dialog, context))
            dialog.element.show()
        }
    }

    /**
     * Opens the system page of this app's notifications (its app details before Android 8).
     */
    fun openNotifySettings(context: Context) {
        // Android 8 and later open the app's notification page; earlier versions open the app
        // details page.
        val intent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                .putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
        } else {
            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + context.packageName))
        }
        // The context may not be an activity, and starting an activity from one needs a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    /** A voice length given in tenths of a second, as seconds with one decimal: 150 -> 15.0". */
    fun formatVoiceTime(tenths: Int): String = "${tenths / 10}.${tenths % 10}\""

    /** The text an API error shows or logs: the server's message, else its code. */
    fun getErrorMessage(e: com.draretec.voice.network.exception.ApiException): String {
        // A null message gives the code. For example, code 401 gives "error 401".
        return e.message ?: "error ${e.code}"
    }
}
