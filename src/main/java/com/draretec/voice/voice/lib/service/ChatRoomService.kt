/*
 * Keeps the user in at most one chat room as an Android service that is both started (sticky) and
 * bound, driven by EventBus events posted on the main thread. A join event records the room in
 * mChannel, joins the IM group when Utils.isService() is true, attaches the message callback, logs
 * in to MessageCenter and joins its channel, then may start a ten-second heartbeat. A broadcast
 * leave event undoes those steps and clears mChannel, and onDestroy does the same teardown. Music
 * control, the float ball window and the foreground notification all act on the current room held
 * in mChannel.
 */
package com.draretec.voice.voice.lib.service

import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Binder
import android.os.IBinder
import com.alibaba.android.arouter.launcher.ARouter
import com.draretec.voice.baselib.bean.RoomBean
import com.draretec.voice.baselib.bean.SyUserBean
import com.draretec.voice.baselib.provider.route.FloatWindowService
import com.draretec.voice.baselib.provider.route.IDailyTaskService
import com.draretec.voice.baselib.provider.route.IMService
import com.draretec.voice.baselib.util.EventBusHelper
import com.draretec.voice.baselib.util.LogUtils2
import com.draretec.voice.client.message.lib.ClientMessageManager
import com.draretec.voice.message.center.lib.MessageCenter
import com.draretec.voice.message.center.lib.bean.MessageBean
import com.draretec.voice.voice.lib.R
import com.draretec.voice.voice.lib.bean.GetPlayerEvent
import com.draretec.voice.voice.lib.bean.JoinChannelEvent
import com.draretec.voice.voice.lib.bean.LeaveChannelEvent
import com.draretec.voice.voice.lib.bean.MusicAutoChanged
import com.draretec.voice.voice.lib.bean.MusicPlayEvent
import com.draretec.voice.voice.lib.bean.MusicPlayOperation
import com.draretec.voice.voice.lib.bean.ShowFloatViewEvent
import com.draretec.voice.voice.lib.ui.model.ChatRoomModel
import com.draretec.voice.voice.lib.utils.MessageHelper
import com.draretec.voice.voice.lib.utils.MusicManager
import com.draretec.voice.voice.lib.utils.Utils
import com.draretec.voice.voice.lib.widget.FloatBallLayout
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import java.util.concurrent.TimeUnit
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ChatRoomService : Service() {

    /**
     * Returned from onBind, so bound clients reach this same service instance through
     * RoomBinder.getService.
     */
    private val mBinder = RoomBinder()

    private val mModel = ChatRoomModel()

    /**
     * Set by joinChannel and cleared only by a leave whose broadcast flag is true; while null,
     * heartbeat, notification and room-token calls do nothing.
     */
    private var mChannel: RoomBean? = null
    /**
     * Filled from GetPlayerEvent and read only by the heartbeat when it reports the daily task for
     * a video room.
     */
    private var mAnchorInfo: SyUserBean? = null

    /**
     * Lazy, so the notification manager is built only when showForegroundNotification first needs
     * it.
     */
    private val mNotificationManagerLazy = kotlin.lazy { ChatRoomServiceNotificationManager(this) }

    /**
     * The running interval subscription, or null; startRoomHeart and stopRoomHeart are both
     * synchronized on this service while they change it.
     */
    private var mHeartTask: Disposable? = null
    /**
     * Read only when switching from one room to another: if true, MessageCenter logs in again. A
     * first join always logs in. leaveChannel overwrites it with event.isLogout.
     */
    private var mLogout = true

    private val mBroadCast = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
        }
    }

    private val mHeadSetReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
        }
    }

    /**
     * Added to MessageCenter on every join and removed on a broadcast leave.
     */
    private val messageCallback = MessageCallback(this)

    /** The room the user is in (null when none). */
    val channel: RoomBean?
        get() = mChannel

    val model: ChatRoomModel
        get() = mModel

    var logout: Boolean
        get() = mLogout
        set(value) {
            mLogout = value
        }

    override fun onCreate() {
        super.onCreate()
        log("onCreate")
        EventBusHelper.register(this)
        (ARouter.getInstance().build("/floatwindow/init").navigation() as? FloatWindowService)?.initFloatView(R.layout.layout_floatball_root)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        log("onStartCommand")
        super.onStartCommand(intent, flags, startId)
        // With START_STICKY the system restarts the service after killing it, and onStartCommand
        // may then get a null intent.
        return START_STICKY
    }

    override fun onDestroy() {
        log("onDestroy")
        // Fire-and-forget leave request for the room still held; any failure is only logged.
        mChannel?.id?.let { id ->
            mModel.leaveRoom(id, MessageCenter.getCurrentUser().userid)
                .subscribe({ log("leave room $id") }, { LogUtils2.e(it) })
        }
        MessageCenter.removeAllCallbacks { }
        MessageHelper.clear()
        MusicManager.clear()
        EventBusHelper.unRegister(this)
        // The heartbeat is disposed here because its interval would otherwise keep firing after
        // destruction.
        stopRoomHeart()

        if (Utils.isService()) {
            (ARouter.getInstance().build("/im/app").navigation() as? IMService)?.stopListen()
            mChannel?.let {
                (ARouter.getInstance().build("/im/app").navigation() as? IMService)?.quitGroup(it.groupId)
            }
        }

        super.onDestroy()
    }

    override fun onBind(intent: Intent?): IBinder? {
        return mBinder
    }

    /**
     * Time in ms when the heartbeat started; 0 means no heartbeat or the daily task was already
     * reported.
     */
    var joinRoomTime = 0L

    /**
     * Returns early if joinResult or roomInfo is missing. A join for the room already held does
     * nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun joinChannel(event: JoinChannelEvent) {
        log("$event")
        if (event.joinResult == null) {
            return
        }
        if (event.roomInfo == null) {
            return
        }
        if (mChannel != null) {
            if (event.roomInfo.id != mChannel?.id) {
                // Runs synchronously, so it quits the old IM group and nulls mChannel before the
                // next line stores the new room. Reversing these two lines would clear the new
                // room. It also resets mLogout from this event before the check below.
                leaveChannel(LeaveChannelEvent(true, false, event.isVideo, mChannel?.id))
                this.mChannel = event.roomInfo
                if (Utils.isService()) {
                    (ARouter.getInstance().build("/im/app").navigation() as? IMService)?.joinRoom(event.roomInfo.id, event.roomInfo.groupId)
                    (ARouter.getInstance().build("/im/app").navigation() as? IMService)?.startListen()
                    (ARouter.getInstance().build("/im/app").navigation() as? IMService)?.joinGroup(event.roomInfo.groupId)
                }
                MessageCenter.addMessageCallback(messageCallback)
                if (mLogout) {
                    MessageCenter.login(event.joinResult.xlToken) { }
                }
                // Audio rooms pass both tokens to MessageCenter; video rooms pass only xlToken.
                if (!event.isVideo) {
                    MessageCenter.joinChannel(this.mChannel!!.id, event.joinResult.xlToken, event.joinResult.mtToken)
                } else {
                    MessageCenter.joinChannel(this.mChannel!!.id, event.joinResult.xlToken)
                }
                ClientMessageManager.enterRoom(mChannel!!.id)
                // Only events flagged isUser start the heartbeat.
                if (event.isUser) {
                    startRoomHeart(event.isVideo)
                }
            }
        } else {
            this.mChannel = event.roomInfo
            if (Utils.isService()) {
                (ARouter.getInstance().build("/im/app").navigation() as? IMService)?.joinRoom(event.roomInfo.id, event.roomInfo.groupId)
                (ARouter.getInstance().build("/im/app").navigation() as? IMService)?.startListen()
                (ARouter.getInstance().build("/im/app").navigation() as? IMService)?.joinGroup(event.roomInfo.groupId)
            }
            MessageCenter.addMessageCallback(messageCallback)
            // Unlike the room-switch path, the first join logs in whatever mLogout holds.
            MessageCenter.login(event.joinResult.xlToken) { }
            if (!event.isVideo) {
                MessageCenter.joinChannel(this.mChannel!!.id, event.joinResult.xlToken, event.joinResult.mtToken)
            } else {
                MessageCenter.joinChannel(this.mChannel!!.id, event.joinResult.xlToken)
            }
            ClientMessageManager.enterRoom(mChannel!!.id)
            if (event.isUser) {
                startRoomHeart(event.isVideo)
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun leaveChannel(event: LeaveChannelEvent) {
        // An empty or missing event.channel falls back to the current room. If neither exists, it
        // returns before mLogout is updated.
        val channel = if (event.channel.isNullOrEmpty()) {
            mChannel?.id ?: return
        } else {
            event.channel!!
        }
        LogUtils2.b(event)
        // A leave without broadcast changes nothing here and only updates mLogout at the end.
        if (event.broadcast) {
            mModel.leaveRoom(channel, MessageCenter.getCurrentUser().userid)
                .subscribe({ log("leave channel $channel: $event") }, { log("leave channel $channel failed: $event ${it.message}") })
            ClientMessageManager.exitRoom(channel)
        }
        if (event.broadcast) {
            MessageCenter.removeMessageCallback(messageCallback)
            MessageHelper.clearChannelMessage(channel)
            MusicManager.clear()
            hideForegroundNotification()
            stopRoomHeart()
            if (Utils.isService()) {
                (ARouter.getInstance().build("/im/app").navigation() as? IMService)?.stopListen()
                mChannel?.let { channel ->
                    (ARouter.getInstance().build("/im/app").navigation() as? IMService)
                        ?.quitGroup(channel.groupId)
                }
            }
            // Cleared last so the quitGroup call above can still read the group id.
            this.mChannel = null
        }
        mLogout = event.isLogout
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun playMusic(event: MusicPlayEvent) {
        log("receive: $event")
        when (event.operation) {
            MusicPlayOperation.PLAY -> {
                event.file?.let {
                    MessageCenter.playMusic(it.path)
                }
            }
            MusicPlayOperation.PAUSE -> MessageCenter.pauseMusic()
            MusicPlayOperation.RESUME -> MessageCenter.resumeMusic()
            MusicPlayOperation.STOP -> MessageCenter.stopMusic()
            MusicPlayOperation.SEEK -> MessageCenter.seek(event.seek)
            else -> {
            }
        }
        // SEEK is left out, so MusicManager keeps the last play, pause, resume or stop event as
        // current.
        if (event.operation != MusicPlayOperation.SEEK) {
            MusicManager.setCurrent(event)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveMessage(message: MessageBean) {
        // When the engine reports that a mix has finished, the next track from MusicManager is
        // played and MusicAutoChanged is posted. A null next track ends playback.
        if (message.action == "musicMixFinish") {
            MusicManager.getNext()?.let {
                playMusic(MusicPlayEvent(it, MusicPlayOperation.PLAY))
                EventBus.getDefault().post(MusicAutoChanged())
            }
        }
    }

    /**
     * If a room is given, it is bound to the view when that view is a FloatBallLayout. A non-null
     * result from showFloatView ends here. Otherwise (no room, no service, or null result) the
     * window is hidden.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun showFloat(event: ShowFloatViewEvent) {
        val room = event.roomInfo
        if (room != null) {
            (ARouter.getInstance().build("/floatwindow/init").navigation() as? FloatWindowService)?.getFloatView()?.let {
                (it as? FloatBallLayout)?.setData(room)
            }
            if ((ARouter.getInstance().build("/floatwindow/init").navigation() as? FloatWindowService)?.showFloatView() != null) {
                return
            }
        }
        (ARouter.getInstance().build("/floatwindow/init").navigation() as? FloatWindowService)?.hideFloatView()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun getAnchorInfo(event: GetPlayerEvent) {
        mAnchorInfo = event.anchorInfo
    }

    fun showForegroundNotification() {
        // Does nothing when no room is held.
        mChannel?.let { channel ->
            LogUtils2.b("startForeground")
            getNotificationManager().startForeground(channel)
        }
    }

    fun hideForegroundNotification() {
        LogUtils2.b("stopForeground")
        // Passing true also removes the notification.
        stopForeground(true)
    }

    /**
     * Calls stopRoomHeart first, so at most one interval runs. The interval emits 0, 1, 2… and its
     * first tick comes ten seconds after the start.
     */
    @Synchronized
    fun startRoomHeart(isVideo: Boolean) {
        LogUtils2.b("startRoomHeart")
        stopRoomHeart()
        joinRoomTime = System.currentTimeMillis()
        mChannel?.id?.let { id ->
            val user = MessageCenter.getCurrentUser().userid
            mHeartTask =
                    Observable.interval(10, TimeUnit.SECONDS).subscribe(Consumer<Long> {
                        LogUtils2.b("startRoomHeart : $it")
                        mModel.heartBeat(id, user)
                            .subscribe({ }, { LogUtils2.e(it) })

                        // report the daily task once the user has stayed in the room for five minutes
                        if (joinRoomTime > 0) {
                            val nowTime = System.currentTimeMillis()
                            LogUtils2.b("dailyTask", "report room play duration: ${nowTime - joinRoomTime}")
                            // The limit is 60 * 1000 * 5 = 300000 ms. With ticks every 10 s, the
                            // report fires on the first tick whose measured elapsed time exceeds
                            // that, about the 30th or 31st tick.
                            if (nowTime - joinRoomTime > 60 * 1000 * 5) {
                                LogUtils2.b("dailyTask", "report room play now")
                                (ARouter.getInstance().build("/mine/DailyTaskManager").navigation() as IDailyTaskService).reportTask(1, 0, 0, if (isVideo) mAnchorInfo?.userid ?: 0 else 0)
                                // Zeroing joinRoomTime makes the report happen at most once per
                                // heartbeat run.
                                joinRoomTime = 0
                            }
                        }
                    }, { LogUtils2.e(it) })
        }
    }

    @Synchronized
    fun stopRoomHeart() {
        // Disposes and clears only a subscription that is still live.
        mHeartTask?.let {
            if (!it.isDisposed) {
                mHeartTask?.dispose()
                mHeartTask = null
            }
        }

        // Also resets joinRoomTime, so a pending daily-task report is dropped.
        joinRoomTime = 0
    }

    /**
     * Handed to bound clients so they can call the service's public members directly.
     */
    inner class RoomBinder : Binder() {
        fun getService(): ChatRoomService {
            return this@ChatRoomService
        }
    }

    private fun log(s: String) {
        LogUtils2.e("ChatRoomService", s)
    }

    /**
     * Requests a room token for the current room and only logs the label, number and result.
     */
    private fun sendRoomAction(s: String, i: Int) {
        mChannel?.id?.let {
            mModel.getRoomToken(it, MessageCenter.getCurrentUser().userid).subscribe({ log("$s $i: $it") }, { LogUtils2.e(it) })
        }
    }

    private fun getNotificationManager(): ChatRoomServiceNotificationManager {
        return mNotificationManagerLazy.value
    }
}
