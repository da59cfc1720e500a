/*
 * Keeps one IM message notification up to date. Each call adds the sender and bumps a message
 * count, then rebuilds the notification and posts it again under one fixed id. The counts start
 * again once that notification is no longer showing.
 */
package com.draretec.voice.im.manager

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.support.v4.app.NotificationCompat
import com.draretec.voice.im.ui.view.ChatActivity
import com.draretec.voice.im.utils.IMConstant
import com.hyphenate.chat.EMMessage
import java.util.Locale

/**
 * The notification of IM messages that arrive while no chat screen is open: one notification
 * counting the contacts and messages; a tap opens the chat when
 * they all come from one contact.
 */
class EaseNotifier(context: Context) {

    private val appContext = context.applicationContext
    private val manager = appContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    /**
     * Holds the distinct senders in arrival order; its size is the contact count shown.
     */
    private val senders = LinkedHashSet<String>()
    private var count = 0

    init {
        // From Android O a notification must belong to a channel, so the channel is created before
        // any notify.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(NotificationChannel(IMConstant.NOTIFER_CHANNEL_ID, "消息", NotificationManager.IMPORTANCE_DEFAULT))
        }
    }

    fun notifyMessage(message: EMMessage) {
        // activeNotifications exists from Android M on; below it the counts are never reset.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                manager.activeNotifications.none { it.id == IMConstant.NOTIFER_NOTIFY_ID }) {
            senders.clear()
            count = 0
        }
        senders.add(message.from)
        // count totals the messages since the last reset, so three messages from two users format
        // the text with 2 and 3.
        count++
        val text = String.format(if (Locale.getDefault().language == "zh") IMConstant.NOTIFER_MSG_CH else IMConstant.NOTIFER_MSG_ENG,
                senders.size, count)
        val intent = if (senders.size == 1) {
            Intent(appContext, ChatActivity::class.java).putExtra(IMConstant.EXTRA_EM_ID, message.from)
        } else {
            // With several senders a tap opens the app's launch screen; an empty Intent is used if
            // the package has none.
            appContext.packageManager.getLaunchIntentForPackage(appContext.packageName) ?: Intent()
        }
        intent.putExtra(IMConstant.EXTRA_IM_NOTIFICATION_ID, IMConstant.NOTIFER_NOTIFY_ID)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // The same request code is used every time with FLAG_UPDATE_CURRENT, so the one
        // PendingIntent always takes the latest extras.
        val pending = PendingIntent.getActivity(appContext, IMConstant.NOTIFER_NOTIFY_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT)
        val notification = NotificationCompat.Builder(appContext, IMConstant.NOTIFER_CHANNEL_ID)
                .setSmallIcon(if (appContext.applicationInfo.icon != 0) appContext.applicationInfo.icon else android.R.drawable.stat_notify_chat)
                .setContentTitle(appContext.applicationInfo.loadLabel(appContext.packageManager))
                .setContentText(text)
                .setAutoCancel(true)
                .setContentIntent(pending)
                .build()
        manager.notify(IMConstant.NOTIFER_NOTIFY_ID, notification)
    }
}
