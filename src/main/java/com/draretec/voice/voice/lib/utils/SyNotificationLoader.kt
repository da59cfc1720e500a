/*
 * Fetches the anchor list from the user API and, when at least one entry has a nonzero room id,
 * shows a system notification for one of them picked at random. getAnchorState subscribes
 * UserResponseConsumer and ErrorConsumer to the request. The response consumer filters the live
 * entries, picks one, and after 2000 ms calls createNotification. That method builds the
 * notification, registers the channel on Android O and later, and posts under one fixed id.
 */
package com.draretec.voice.voice.lib.utils

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Build
import android.os.Handler
import android.util.Log
import com.draretec.voice.baselib.bean.SyUserBean
import com.draretec.voice.baselib.bean.SyUserBeanList
import com.draretec.voice.baselib.util.LogUtils2
import com.draretec.voice.common.R
import com.draretec.voice.network.base.BaseHttpLoader
import com.draretec.voice.network.result.HttpResponse
import com.draretec.voice.network.service.ApiEndpoints
import com.draretec.voice.voice.lib.ui.ChatRoomActivity
import io.reactivex.functions.Consumer
import kotlin.random.Random

object SyNotificationLoader {
    private val  TAG = SyNotificationLoader::class.java.simpleName
    private var isLoadNotify:Boolean = false
    /**
     * Posting again with this id replaces the shown notification instead of adding another.
     */
    private const val NOTIFICATION_ID: Int = 1000000123

    /**
     * 发送请求获取开播状态
     */
    fun getAnchorState(context: Context) {
        Log.e(TAG, "getAnchorState")
        // Responses go to UserResponseConsumer; errors go to ErrorConsumer, which only logs the
        // message.
        BaseHttpLoader.observeSync(ApiEndpoints.UserApi.getAnchorList()).subscribe(
                UserResponseConsumer(context), ErrorConsumer
        )
    }

    /**
     * 创建通知栏
     */
    private fun createNotification(context: Context, bean: SyUserBean) {
        Log.e(TAG, "createNotification--" + bean.streamer_roomid + "--" + bean.streamer_roomname)

        // The app name string serves as channel id, and both the O builder and the channel below
        // must use it.
        val CHANNEL_ID: String = context.getString(R.string.base_app_name)

        val notificationManager: NotificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager


        val builder: Notification.Builder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Notification.Builder(context, CHANNEL_ID)
        } else {
            Notification.Builder(context)
        }

        builder.also {
            it.setContentTitle(bean.username + "正在" + bean.streamer_roomname + "直播间直播")
            it.setContentText("点击进入直播间观看")
            it.setSmallIcon(R.mipmap.draretec_icon_logo)
            it.setDefaults(Notification.DEFAULT_ALL)
            it.setLights(Color.RED, 200, 200)
            it.setAutoCancel(true)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                it.setVisibility(Notification.VISIBILITY_PUBLIC)
            }
            it.setPriority(Notification.PRIORITY_HIGH)
            it.setWhen(System.currentTimeMillis())
            val res = context.resources
            val bitmap = BitmapFactory.decodeResource(res, R.mipmap.draretec_icon_logo)
            it.setLargeIcon(bitmap)

            //跳到房间
            val pendingIntent = PendingIntent.getActivity(
                    context,
                    1,  //requestCode
                    ChatRoomActivity.getLoadIntent(context, bean.streamer_roomid.toString()),
                    PendingIntent.FLAG_CANCEL_CURRENT
            )

            // Request code 1 with FLAG_CANCEL_CURRENT cancels any earlier pending intent with that
            // code, so a tap opens the newest room.
            it.setContentIntent(pendingIntent)
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val mChannel = NotificationChannel(CHANNEL_ID, "乐聊主播后台通知", NotificationManager.IMPORTANCE_DEFAULT)
            mChannel.also {
                it.enableLights(true)
                it.lightColor = Color.RED
                it.setShowBadge(false)
            }
            // The channel is registered before notify, because on O and later a notification
            // posted to a missing channel is not shown.
            notificationManager.createNotificationChannel(mChannel)
        }
        notificationManager.notify(NOTIFICATION_ID, builder.build())
    }

    private object ErrorConsumer : Consumer<Throwable> {
        override fun accept(t: Throwable?) {
            handleError(t)
        }

        private fun handleError(e: Throwable?) {
            LogUtils2.e(TAG, e?.message)
        }
    }

    private class UserResponseConsumer(private val context: Context) : Consumer<HttpResponse<SyUserBeanList>> {
        override fun accept(t: HttpResponse<SyUserBeanList>) {
            handleResponse(t)
        }

        private fun handleResponse(response: HttpResponse<SyUserBeanList>) {
            Log.e(TAG, response.toString())

            // A null data field ends handling; a null users list leaves the list empty, which also
            // returns below.
            val users = (response.data ?: return).users

            val list: ArrayList<SyUserBean> = ArrayList()

            //遍历列表将开播的添加到列表
            users?.forEach {
                if (it.streamer_roomid != 0) list.add(it)
            }

            //没有数据 或列表为空返回
            if (list.isEmpty()) return

            //创建随机数
            val number = Random.nextInt(list.size)
            // nextInt(list.size) yields 0 to size minus 1; with three live entries the index is 0,
            // 1 or 2.
            val bean = list[number]
            bean ?: return

            //发送 此方法作用是 做一个延时
            Handler().postDelayed({
                // Handler() binds to the calling thread's Looper, so this consumer must run on a
                // thread that has one.
                createNotification(context, bean)
            }, 2000)

        }
    }
}
