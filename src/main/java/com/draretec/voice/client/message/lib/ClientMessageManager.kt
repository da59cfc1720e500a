/*
 * Keeps one app-wide websocket session. start() fetches a token once, and connect() then
 * subscribes to the socket's event and text streams. Requests go through send(), which writes only
 * while mOpened is true. The stored login frame and the mRooms set are what onSocketEvent replays
 * on every opening. Incoming text is parsed by onFrame and dispatched by action to every
 * registered MessageCallback, and any non-zero code also reaches onError.
 */
package com.draretec.voice.client.message.lib

import com.draretec.voice.baselib.provider.SPManager
import com.draretec.voice.baselib.util.LogUtils2
import com.draretec.voice.client.message.lib.api.impl.SySocketServiceImpl
import com.draretec.voice.client.message.lib.api.impl.WsTokenServiceImpl
import com.draretec.voice.client.message.lib.callback.MessageCallback
import com.draretec.voice.client.message.lib.event.EventActions
import com.draretec.voice.client.message.lib.event.GlobalMsgType
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.tinder.scarlet.WebSocket
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The envelope of the app websocket (SySocketServiceImpl at AppConfig.WS). Each frame is a JSON
 * object whose action is an EventActions code:
 * - to the server: 3000 {uid, token} logs in; 2001 / 2002 {channel} join / leave a room channel;
 * - from the server: the same action with code (0 when done) and error answers a request; 1001
 *   (to the user: tuid), 1002 (to a room: channel), 1003 / 1004 (to everyone) with fuid (the
 *   sender) and msg deliver a message; without msg they answer a send.
 * msg is a MessageBean as JSON.
 *
 * The socket is opened by start(), or by the first request, with the token of the WsToken
 * endpoints. The login and the joined room channels are sent again each time the socket opens.
 * Callbacks run on the main thread.
 */
object ClientMessageManager {

    /**
     * CopyOnWriteArrayList lets a callback add or remove itself during a forEach dispatch without
     * a ConcurrentModificationException.
     */
    private val mCallbacks = CopyOnWriteArrayList<MessageCallback>()
    /**
     * An insertion-ordered set, so rejoins after a reconnect go out in the order the rooms were
     * entered.
     */
    private val mRooms = LinkedHashSet<String>()
    /**
     * The last login frame. It is null until login() runs, and it is kept across disconnects so
     * every later opening logs in again.
     */
    private var mLoginFrame: String? = null
    private var mToken = ""
    private var mStarted = false
    /**
     * True only between OnConnectionOpened and the next closing, closed or failed event.
     */
    private var mOpened = false
    private val mGson = Gson()

    /**
     * The websocket token, sent with the socket handshake; empty until the token endpoint answered.
     */
    fun getToken(): String = mToken

    /**
     * A callback already registered is not added twice, so each event reaches it once.
     */
    fun addCallback(callback: MessageCallback) {
        if (!mCallbacks.contains(callback)) {
            mCallbacks.add(callback)
        }
    }

    fun removeCallback(callback: MessageCallback) {
        mCallbacks.remove(callback)
    }

    /**
     * Fetches the socket token (a user's while signed in, else a visitor's) and then opens the
     * socket; without a token it opens anyway. Later calls do nothing.
     */
    @Synchronized
    fun start() {
        // The flag is set before the request, and @Synchronized makes the check and the set
        // atomic. So the token fetch and connect()'s two subscriptions happen once, even when
        // send() calls in from several threads.
        if (mStarted) return
        mStarted = true
        val devid = SPManager.getThirdDeviceInfo()
        try {
            // A stored access token picks the user endpoint, and otherwise the visitor endpoint is
            // used.
            val request = if (SPManager.getAccessToken().isNotEmpty()) {
                WsTokenServiceImpl.getUserToken(devid)
            } else {
                WsTokenServiceImpl.getVisitorToken(devid)
            }
            // Both outcomes call connect(), so a failed fetch leaves mToken as "" and the socket
            // is opened anyway.
            request.subscribe({
                mToken = it.data?.token ?: ""
                connect()
            }, {
                LogUtils2.e("ClientMessageManager", "no socket token: ${it.message}")
                connect()
            })
        } catch (e: Exception) {
            LogUtils2.e("ClientMessageManager", "no socket token: ${e.message}")
            connect()
        }
    }

    /**
     * Logs uid in with the room signalling token; sent again whenever the socket reopens.
     */
    fun login(uid: Int, token: String) {
        // Gson leaves out the null channel, so the frame holds only action, uid and token; for
        // example, uid 42 with token "t" gives those three keys.
        val frame = mGson.toJson(Envelope(EventActions.ACTION_LOGIN, uid = uid, token = token))
        // Stored before sending, so that a frame not written because the socket is closed still
        // goes out on the next opening.
        mLoginFrame = frame
        send(frame)
    }

    /**
     * Subscribes to the room channel; a room already entered is not entered again.
     */
    fun enterRoom(channel: String) {
        // add returns false for a channel that is already in the set, so a second enterRoom for it
        // sends nothing.
        if (mRooms.add(channel)) {
            send(mGson.toJson(Envelope(EventActions.ACTION_CHANNEL_JOIN, channel = channel)))
        }
    }

    fun exitRoom(channel: String) {
        // Leaving a channel never entered sends nothing. A removed channel is no longer rejoined
        // after a reconnect.
        if (mRooms.remove(channel)) {
            send(mGson.toJson(Envelope(EventActions.ACTION_CHANNEL_LEAVE, channel = channel)))
        }
    }

    /**
     * Sent now if the socket is open; the login and the rooms are sent anyway on its next opening.
     */
    private fun send(frame: String) {
        // Calling start() first means the first request also fetches the token and opens the
        // socket. Frames other than the login and joins are not kept while the socket is closed.
        start()
        if (mOpened) {
            SySocketServiceImpl.sendMessage(frame)
        }
    }

    private fun connect() {
        // Both streams are observed on the main thread, so every MessageCallback method runs
        // there; stream errors are only logged.
        SySocketServiceImpl.observeWebSocketEvent()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ onSocketEvent(it) }, { LogUtils2.e(it) })
        SySocketServiceImpl.onMessageReceiver()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ onFrame(it) }, { LogUtils2.e(it) })
    }

    private fun onSocketEvent(event: WebSocket.Event) {
        when (event) {
            is WebSocket.Event.OnConnectionOpened<*> -> {
                // The login is written before the channel joins. Callbacks hear onConnectionOpened
                // only after both have been sent.
                mOpened = true
                mLoginFrame?.let { SySocketServiceImpl.sendMessage(it) }
                mRooms.forEach {
                    SySocketServiceImpl.sendMessage(mGson.toJson(Envelope(EventActions.ACTION_CHANNEL_JOIN, channel = it)))
                }
                mCallbacks.forEach { it.onConnectionOpened() }
            }
            is WebSocket.Event.OnConnectionClosing -> {
                mOpened = false
                mCallbacks.forEach { it.onConnectionClosing() }
            }
            is WebSocket.Event.OnConnectionClosed -> {
                mOpened = false
                mCallbacks.forEach { it.onConnectionClosed() }
            }
            is WebSocket.Event.OnConnectionFailed -> {
                mOpened = false
                mCallbacks.forEach { it.onConnectionFailed() }
            }
            else -> {
            }
        }
    }

    private fun onFrame(text: String) {
        // Text that is not a JSON object is logged and dropped, and a frame without an action is
        // dropped without a log.
        val frame = try {
            JsonParser().parse(text).asJsonObject
        } catch (e: Exception) {
            LogUtils2.e("ClientMessageManager", "not a frame: $text")
            return
        }
        val action = frame.string("action") ?: return
        // A missing or non-primitive code counts as 0, that is success, and a missing fuid becomes
        // 0 in the same way.
        val code = frame.get("code")?.takeIf { it.isJsonPrimitive }?.asInt ?: 0
        val error = frame.string("error")
        val msg = frame.string("msg")
        val fuid = frame.get("fuid")?.takeIf { it.isJsonPrimitive }?.asInt ?: 0
        // Defaults to "" so that join and leave answers without a channel still report. For
        // channel messages, toIntOrNull turns "12" into room 12 and an empty or non-numeric
        // channel into 0.
        val channel = frame.string("channel") ?: ""
        val success = code == 0
        // Each callback goes through the same when; a frame whose action matches no branch reaches
        // no typed method, but a non-zero code still calls onError.
        mCallbacks.forEach {
            when (action) {
                EventActions.ACTION_LOGIN -> it.onLogined(success, error)
                EventActions.ACTION_CHANNEL_JOIN -> it.onChannelJoined(channel, success, error)
                EventActions.ACTION_CHANNEL_LEAVE -> it.onChannelLeved(channel, success, error)
                // A frame carrying msg is a delivery, while the same action without msg is the
                // server's answer to a send.
                EventActions.ACTION_SEND_MSG_TO_USER -> if (msg != null) {
                    it.onUserMessageReceived(fuid, frame.get("tuid")?.takeIf { t -> t.isJsonPrimitive }?.asInt ?: 0, msg)
                } else {
                    it.onUserMessageSend(success, error)
                }
                EventActions.ACTION_SEND_MSG_TO_CHANNEL -> if (msg != null) {
                    it.onChannelMessageReceived(fuid, channel.toIntOrNull() ?: 0, msg)
                } else {
                    it.onChannelMessageSend(success, error)
                }
                EventActions.ACTION_SEND_MSG_TO_GLOBAL_CHANNEL, EventActions.ACTION_SEND_MSG_TO_GLOBAL_USER -> {
                    val type = if (action == EventActions.ACTION_SEND_MSG_TO_GLOBAL_CHANNEL) GlobalMsgType.GLOBAL_CHANNEL else GlobalMsgType.GLOBAL_USER
                    // For global deliveries the raw code is passed through rather than reduced to
                    // success.
                    if (msg != null) it.onGlobalMessageReceived(type, code, msg) else it.onGlobalMessageSend(type, success, error)
                }
            }
            // onError comes after the typed callback, so a failed login calls onLogined(false,
            // error) and then onError(action, code, error).
            if (!success) {
                it.onError(action, code, error ?: "")
            }
        }
    }

    private fun JsonObject.string(name: String): String? {
        val value = get(name) ?: return null
        // Strings come back unquoted, JSON null comes back as null, and objects or arrays come
        // back as their JSON text. So "msg":{"a":1} still reaches callbacks as the string {"a":1}.
        return if (value.isJsonPrimitive) value.asString else if (value.isJsonNull) null else value.toString()
    }

    /**
     * One frame to the server; null fields are left out.
     */
    private class Envelope(
        val action: String,
        val uid: Int? = null,
        val token: String? = null,
        val channel: String? = null
    )

    /** Sends msg (a MessageBean as JSON) to the room channel; the server relays it to the room. */
    fun sendChannelMessage(channel: String, msg: String) {
        /**
         * Built from a map rather than Envelope because it carries msg, which Gson writes as an
         * escaped JSON string value.
         */
        send(mGson.toJson(mapOf("action" to EventActions.ACTION_SEND_MSG_TO_CHANNEL, "channel" to channel, "msg" to msg)))
    }

    /** Sends msg (a MessageBean as JSON) to the user tuid. */
    fun sendUserMessage(tuid: Int, msg: String) {
        // tuid is written as a JSON number. The server's reply arrives with the same action and no
        // msg, and reaches onUserMessageSend.
        send(mGson.toJson(mapOf("action" to EventActions.ACTION_SEND_MSG_TO_USER, "tuid" to tuid, "msg" to msg)))
    }
}
