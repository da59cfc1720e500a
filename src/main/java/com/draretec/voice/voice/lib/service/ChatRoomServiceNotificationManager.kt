/*
 * Keeps the hosting service in the foreground with one notification that reopens the chat room.
 * startForeground stores the room and a PendingIntent in fields, and only then builds the
 * notification, which reads both of them. On Android O and later, a low-importance channel is
 * registered before the notification is built.
 */
package com.draretec.voice.voice.lib.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.os.Build
import android.support.annotation.RequiresApi
import android.support.v4.app.NotificationCompat

import com.draretec.voice.baselib.bean.RoomBean
import com.draretec.voice.voice.lib.R
import com.draretec.voice.voice.lib.ui.ChatRoomActivity

class ChatRoomServiceNotificationManager(service: Service) {
    private val NOTIFICATION_ID = 100219;
    private var mPendingIntent: PendingIntent? = null
    private var mRoom: RoomBean? = null
    private val mService: Service = service

    fun startForeground(room: RoomBean?) {
        this.mRoom = room
        // FLAG_CANCEL_CURRENT cancels any earlier intent with request code 1, so tapping the
        // notification opens the room passed in the latest call.
        mPendingIntent = PendingIntent.getActivity(mService, 1, ChatRoomActivity.getLoadIntent(mService, room?.id), PendingIntent.FLAG_CANCEL_CURRENT)
        // The ID is the same on every call, so calling again replaces the current notification
        // rather than adding a second one.
        mService.startForeground(NOTIFICATION_ID, createNotification())
    }


    private fun createNotification(): Notification {
        // Channels exist only from Android O on, so no channel is created below that level.
        val channelId = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) createNotificationChannel() else ""
        val builder = NotificationCompat.Builder(mService, channelId)
        builder.setContentTitle(mRoom?.name)
            .setContentText("正在后台播放")
            .setWhen(System.currentTimeMillis())
            .setSmallIcon(R.drawable.icon_notification)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .setContentIntent(mPendingIntent)
        return builder.build()
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private fun createNotificationChannel(): String {
        // The channel ID is the app-name string, so every call registers the same channel again
        // instead of adding a new one.
        val channelId = mService.getString(R.string.base_app_name)
        val channelName = channelId + "房间后台服务"
        val channel = NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_LOW)
        channel.description = channelName
        mService.getSystemService(NotificationManager::class.java).createNotificationChannel(channel)
        return channelId
    }

}
