package com.draretec.voice.message.center.lib

import android.content.Context
import com.draretec.voice.baselib.bean.SyUserBean
import com.draretec.voice.baselib.util.LogUtils2
import com.draretec.voice.client.message.lib.ClientMessageManager
import com.draretec.voice.client.message.lib.callback.MessageCallback
import com.draretec.voice.message.center.lib.action.MessageCenterConstant
import com.draretec.voice.message.center.lib.bean.MessageBean
import com.draretec.voice.message.center.lib.bean.GiftBean
import com.draretec.voice.message.center.lib.bean.EmojiBean
import com.draretec.voice.message.center.lib.bean.MsgBean
import com.draretec.voice.message.center.lib.utils.MessageID
import com.google.gson.Gson
import com.le.a.config.AppConfig
import io.agora.rtc.IRtcEngineEventHandler
import io.agora.rtc.RtcEngine
import java.util.concurrent.CopyOnWriteArrayList
import org.greenrobot.eventbus.EventBus

/**
 * 房间信令中心
 *
 * Holds the current user and the room channel the user is in. Signalling goes over the app
 * websocket (ClientMessageManager): login with the room's xlToken, joining and leaving the
 * channel. The messages of the current channel, and the voice engine's events (such
 * as musicMixFinish), reach the callbacks and EventBus as MessageBeans. The voice engine (RtcEngine)
 * joins the channel's audio with the mic token (mtToken) and plays the room's background music.
 */
object MessageCenter {

    private const val TAG = "MessageCenter"

    private var mContext: Context? = null
    private var mUser = SyUserBean()
    private var mToken = ""
    private var mLoginBlock: ((Boolean) -> Unit)? = null
    private var mChannel: String? = null
    private var mEngine: RtcEngine? = null
    private val mCallbacks = CopyOnWriteArrayList<Callback>()
    private val mGson = Gson()

    private val mClientCallback = object : MessageCallback {
        override fun onLogined(success: Boolean, error: String?) {
            LogUtils2.b(TAG, "login: $success $error")
            mLoginBlock?.invoke(success)
            mLoginBlock = null
            mCallbacks.forEach { it.onLogin(success) }
        }

        override fun onChannelJoined(channel: String, success: Boolean, error: String?) {
            LogUtils2.b(TAG, "join $channel: $success $error")
            mCallbacks.forEach { it.onChannelJoined(channel, success) }
        }

        override fun onChannelMessageReceived(fuid: Int, trid: Int, msg: String?) {
            val message = parse(msg) ?: return
            if (message.channel.isNullOrEmpty()) {
                message.channel = trid.toString()
            }
            // Messages of a room the user has left may still arrive; they are dropped.
            if (message.channel == mChannel) {
                dispatch(message)
            }
        }

        override fun onUserMessageReceived(fuid: Int, tuid: Int, msg: String?) {
            parse(msg)?.let { dispatch(it) }
        }
    }

    private val mEngineHandler = object : IRtcEngineEventHandler() {
        override fun onAudioMixingFinished() {
            dispatch(MessageBean(action = MessageID.ACTION_MUSIC_MIX_FINISH, channel = mChannel))
        }
    }

    fun init(context: Context, user: SyUserBean) {
        mContext = context.applicationContext
        mUser = user
        ClientMessageManager.addCallback(mClientCallback)
    }

    /**
     * Leaves the channel, releases the voice engine and forgets the callbacks and the login.
     */
    fun destroy() {
        mChannel?.let { leaveChannel(it) }
        ClientMessageManager.removeCallback(mClientCallback)
        mEngine?.let { RtcEngine.destroy() }
        mEngine = null
        mCallbacks.clear()
        mToken = ""
        mLoginBlock = null
    }

    fun getCurrentUser(): SyUserBean = mUser

    /** The signed-in user changed (an empty SyUserBean after logout). */
    fun updateUser(user: SyUserBean) {
        mUser = user
    }

    fun addMessageCallback(callback: Callback) {
        if (!mCallbacks.contains(callback)) {
            mCallbacks.add(callback)
        }
    }

    fun removeMessageCallback(callback: Callback) {
        mCallbacks.remove(callback)
    }

    /**
     * Removes every callback, handing each one to block.
     */
    fun removeAllCallbacks(block: (Callback) -> Unit) {
        val removed = ArrayList(mCallbacks)
        mCallbacks.clear()
        removed.forEach(block)
    }

    /**
     * Logs the current user in to signalling with the room token; block gets the server's answer.
     */
    fun login(token: String, block: (Boolean) -> Unit) {
        mToken = token
        mLoginBlock = block
        ClientMessageManager.login(mUser.userid, token)
    }

    /**
     * Joins the room channel, leaving the one joined before. A mic token also joins the room's
     * audio (voice rooms; video rooms pass none). A token other than the last login's logs in again.
     */
    fun joinChannel(channel: String, token: String, micToken: String = "") {
        mChannel?.let {
            if (it != channel) leaveChannel(it)
        }
        if (token != mToken) {
            login(token) { }
        }
        mChannel = channel
        ClientMessageManager.enterRoom(channel)
        if (micToken.isNotEmpty()) {
            getEngine()?.joinChannel(micToken, channel, "", mUser.userid)
        }
    }

    private fun leaveChannel(channel: String) {
        ClientMessageManager.exitRoom(channel)
        if (mChannel == channel) {
            mEngine?.leaveChannel()
            mChannel = null
        }
    }

    fun playMusic(path: String) {
        getEngine()?.startAudioMixing(path, false, false, 1)
    }

    fun pauseMusic() {
        mEngine?.pauseAudioMixing()
    }

    fun resumeMusic() {
        mEngine?.resumeAudioMixing()
    }

    fun stopMusic() {
        mEngine?.stopAudioMixing()
    }

    /**
     * Moves the playing music to position ms.
     */
    fun seek(position: Int) {
        mEngine?.setAudioMixingPosition(position)
    }

    private fun getEngine(): RtcEngine? {
        if (mEngine == null) {
            val context = mContext ?: return null
            val appId = if (AppConfig.isTestAgora()) MessageCenterConstant.RTC_ID_TEST else MessageCenterConstant.RTC_ID
            mEngine = RtcEngine.create(context, appId, mEngineHandler)
        }
        return mEngine
    }

    private fun parse(msg: String?): MessageBean? {
        msg ?: return null
        return try {
            mGson.fromJson(msg, MessageBean::class.java)
        } catch (e: Exception) {
            LogUtils2.e(TAG, "not a message: $msg")
            null
        }
    }

    private fun dispatch(message: MessageBean) {
        mCallbacks.forEach { it.onMessageReceived(message) }
        EventBus.getDefault().post(message)
    }

    /**
     * What the message centre reports; each member does nothing unless overridden.
     */
    interface Callback {
        fun onLogin(success: Boolean) {}

        fun onChannelJoined(channel: String, success: Boolean) {}

        fun onMessageReceived(message: MessageBean) {}
    }

    private var mMicEnabled = false

    /** The signed-in user (the form the room screens call). */
    fun getInstance(): SyUserBean = mUser

    fun currentUser(): SyUserBean = mUser

    fun setCurrentUser(user: SyUserBean) {
        mUser = user
    }

    /**
     * The room's mic token changed: type 1 when the user went up a mic (speaks), 2 when they went
     * down (listens).
     */
    fun updateMicToken(type: Int, token: String) {
        getEngine()?.renewToken(token)
        getEngine()?.setClientRole(if (type == 1) 1 else 2)
        if (type != 1) {
            setMicEnabled(false)
        }
    }

    /** Opens or closes the user's own mic. */
    fun setMicEnabled(enabled: Boolean) {
        mMicEnabled = enabled
        mEngine?.muteLocalAudioStream(!enabled)
    }

    fun isMicEnabled(): Boolean = mMicEnabled

    /** Leaves the room's channel, and the audio when it is the room the user is in. */
    fun leaveRoom(channel: String) {
        leaveChannel(channel)
    }

    /** After leaving a room on the server: a broadcast leave also leaves its channel here. */
    fun updateRoomState(channel: String, broadcast: Boolean) {
        if (broadcast) {
            leaveChannel(channel)
        }
    }

    /** A text message to the room the user is in; every client in the room receives it. */
    fun sendChatMessage(content: String, user: SyUserBean, type: Int) {
        sendChannel(MessageBean(MessageID.ACTION_SEND_MESSAGE, user, MsgBean(content, type), mChannel))
    }

    /** Drops a text message from this client's room screen (it is not sent). */
    fun deleteChatMessage(content: String, user: SyUserBean, type: Int) {
        dispatch(MessageBean(MessageID.ACTION_MESSAGE_BLANK, user, MsgBean(content, type), mChannel))
    }

    /** A text message from the current user to user alone. */
    fun sendUserMessage(content: String, user: SyUserBean) {
        ClientMessageManager.sendUserMessage(user.userid, mGson.toJson(MessageBean(MessageID.ACTION_SEND_MESSAGE, mUser, MsgBean(content), mChannel, user)))
    }

    /** Tells the room that user was taken down from the director seat. */
    fun sendDownDirector(channel: String, user: SyUserBean) {
        sendChannel(MessageBean(MessageID.ACTION_DOWN_DIRECTOR, mUser, null, channel, user))
    }

    private fun sendChannel(message: MessageBean) {
        val channel = message.channel ?: return
        ClientMessageManager.sendChannelMessage(channel, mGson.toJson(message))
    }

    /** The room's settings changed here: the room screens of this client reload its info. */
    fun notifyRoomUpdate(channel: String) {
        dispatch(MessageBean(MessageID.ACTION_CHANNEL_UPDATE, mUser, null, channel))
    }
    /** The anchor's stream (re)started in the video room channel: its viewers start playing. */
    fun sendReplay(channel: String) {
        sendChannel(MessageBean(MessageID.ACTION_VIDEO_START_STREAMING, mUser, null, channel))
    }

    /** The anchor stopped the live show in the video room channel. */
    fun onStopVideoLive(channel: String) {
        sendChannel(MessageBean(MessageID.ACTION_VIDEO_STOP_STREAMING, mUser, null, channel))
    }


    /** Tells the room the current user gave user the gift (every client shows it and its animation). */
    fun sendGift(gift: GiftBean, user: SyUserBean) {
        sendChannel(MessageBean(MessageID.ACTION_SEND_GIFT, mUser, null, mChannel, user, gift))
    }

    /** The room the user is in (the target of room messages). */
    fun getTarget(): String? = mChannel

    /** A room message from the current user to the room target (every client there receives it). */
    fun sendMessage(target: String?, message: MessageBean) {
        sendChannel(message.copy(user = message.user ?: mUser, channel = target))
    }

    /** A message of the current user added to the room's message list, for everyone in the room. */
    fun addMessage(channel: String, message: MessageBean) {
        sendMessage(channel, message)
    }

    /** Sends an emoticon of the current user to the room: every client shows it with the user's name. */
    fun sendEmoji(emoji: EmojiBean) {
        sendChannel(MessageBean(MessageID.ACTION_EMOJI, mUser, MsgBean(emoji.id.toString()), mChannel, gameName = emoji.name))
    }

    /** The background music's volume, 0 to 100. */
    fun setVolume(volume: Int) {
        mEngine?.adjustAudioMixingVolume(volume)
    }

    /** The background music's position, in ms. */
    fun getCurrentPosition(): Int = mEngine?.audioMixingCurrentPosition ?: 0

    /** The background music file's length, in ms. */
    fun getDuration(): Int = mEngine?.audioMixingDuration ?: 0
}
