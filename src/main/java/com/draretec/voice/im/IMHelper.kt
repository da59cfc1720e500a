/*
 * Wires the Hyphenate chat SDK into the app as the routed IMService implementation. When created
 * in the main process, it initialises EMClient with fixed options, builds the notifier, and
 * attaches message and connection listeners. Incoming room and group text is forwarded over
 * EventBus. One-to-one messages raise a state event and, when no IM activity is open, a
 * notification. The override methods join, leave and send to chat rooms and groups through
 * EMClient's managers, and channel bindings kept in a companion map decide where chat room text
 * goes.
 */
package com.draretec.voice.im

import android.app.Application
import android.content.Context
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.hyphenate.EMCallBack
import com.hyphenate.EMConnectionListener
import com.hyphenate.EMError
import com.hyphenate.EMMessageListener
import com.hyphenate.EMValueCallBack
import com.hyphenate.chat.EMChatRoom
import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMCmdMessageBody
import com.hyphenate.chat.EMMessage
import com.hyphenate.chat.EMOptions
import com.hyphenate.chat.EMTextMessageBody
import com.hyphenate.util.EMLog
import com.le.a.config.AppConfig
import com.draretec.voice.baselib.bean.IMMessageStateChanged
import com.draretec.voice.baselib.bean.LoginChangeEvent
import com.draretec.voice.baselib.bean.MiniAppMessageEvent
import com.draretec.voice.baselib.bean.SyUserBean
import com.draretec.voice.baselib.provider.SPManager
import com.draretec.voice.baselib.provider.route.IMService
import com.draretec.voice.baselib.provider.route.MessageCenterService
import com.draretec.voice.baselib.util.AppUtil
import com.draretec.voice.baselib.util.CommonUtil
import com.draretec.voice.baselib.util.LogUtils2
import com.draretec.voice.im.manager.EaseNotifier
import com.draretec.voice.im.utils.MessageContentFormatter
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import org.greenrobot.eventbus.EventBus

/**
 * ARouter exposes this class under this path, so callers obtain it through the router as an
 * IMService instead of constructing it.
 */
@Route(path = "/im/app")
class IMHelper : IMService() {

    companion object {
        /**
         * Set in onCreate before the message listener is registered; it stays null outside the
         * main process, where no listener is registered either.
         */
        var notifier: EaseNotifier? = null
        /**
         * Maps an app channel to a chat room ID. Only bindChatRoom fills it, nothing here removes
         * entries, and every instance shares it because it lives in the companion.
         */
        private val mGroups = mutableMapOf<String, String>()
    }

    /**
     * Everything is skipped outside the main process. initEaseMod runs first so EMClient has its
     * options before the listeners are added to it.
     */
    override fun onCreate(application: Application) {
        if (AppUtil.inMainProcess(application)) {
            initEaseMod(application)
            initNotifier(application)
            registerMessageListener()
            registerConnectListener()
        }
    }


    private fun registerConnectListener() {
        val connectionListener = object : EMConnectionListener {
            override fun onConnected() {}
            override fun onDisconnected(errorCode: Int) {
                // Both subscribe and observe use the main thread, so the handling below runs there
                // whatever thread delivered the disconnect; the second Consumer discards any
                // error.
                Observable.just(errorCode).subscribeOn(AndroidSchedulers.mainThread())
                        .observeOn(AndroidSchedulers.mainThread()).subscribe(Consumer {
                            LogUtils2.error("huanxin error = $it")
                            // Only these two codes lead to action, and any other code is just
                            // logged. Removal by the server only logs out, while a login on
                            // another device also wipes the stored session.
                            if (errorCode == EMError.USER_REMOVED) {
                                //被后台移除
                                MessageContentFormatter.logout()
                            } else if (errorCode == EMError.USER_LOGIN_ANOTHER_DEVICE) {
                                //登录其他设备
                                MessageContentFormatter.logout()
                                // Blanks the stored access token, current user info, and chat user
                                // name and password.
                                SPManager.setAccessToken("")
                                SPManager.removeCurrentUserInfo()
                                SPManager.setEMUserName("")
                                SPManager.setEMPwd("")
                                (ARouter.getInstance().build("/messagecenter/update").navigation() as? MessageCenterService)?.apply {
                                    updateUser(SyUserBean())
                                }
                                LogUtils2.log("ChatRoomFragment", "IMHelper")
                                // Tells EventBus subscribers that the user is now logged out.
                                EventBus.getDefault().post(LoginChangeEvent(false))
                            }
                        }, Consumer { })
            }
        }
        EMClient.getInstance().addConnectionListener(connectionListener)
    }


    private fun initEaseMod(application: Application) {
        LogUtils2.log("IMHelper initEaseMod")
        val options = EMOptions()
        // Turns on auto login and read and delivery acks; invitations are not accepted
        // automatically, and leaving a group keeps its messages.
        options.isAutoLogin = true
        options.requireAck = true
        options.requireDeliveryAck = true
        // 同意邀请是否自动加入群聊
        options.acceptInvitationAlways = false
        // 是否自动同意加群邀请
        options.isAutoAcceptGroupInvitation = false
        // 退出群组是否需要删除群聊消息
        options.isDeleteMessagesAsExitGroup = false
        // 允许聊天室owner离开并删除聊天室的会话
        options.allowChatroomOwnerLeave(true)
        //聊天自动下载文件
        options.isAutoTransferMessageAttachments = true
        //聊天自动下载缩略图
        options.isAutoDownloadThumbnail = true
        // Push goes through the Mi push keys from AppConfig, with FCM turned off.
        options.setMipushConfig(AppConfig.miAppID, AppConfig.miAppKey)
        options.setUseFCM(false)
        EMClient.getInstance().init(application, options)
        // SDK debug logging is turned on only when AppConfig.isTestAgora() returns true.
        if (AppConfig.isTestAgora()) {
            EMClient.getInstance().setDebugMode(true)
            EMLog.debugMode = true
        }
    }


    private fun initNotifier(context: Context) {
        notifier = EaseNotifier(context)
    }


    private fun registerMessageListener() {
        val messageListener = object : EMMessageListener {
            override fun onMessageReceived(messages: List<EMMessage>) {
                for (message in messages) {
                    LogUtils2.log("huanxin size = ${messages.size} message =${message}")
                    // Room and group messages are cast to a text body and forwarded as a
                    // MiniAppMessageEvent carrying the target ID and text.
                    if (message.chatType == EMMessage.ChatType.ChatRoom || message.chatType == EMMessage.ChatType.GroupChat) {
                        val txtBody = message.body as EMTextMessageBody
                        LogUtils2.log("huanxin", txtBody.message)
                        EventBus.getDefault().post(MiniAppMessageEvent(to = message.to, msg = txtBody.message))
                        // Room and group messages skip the state event and notification; the rest
                        // of the batch is still handled.
                        continue
                    }
                    // Reached only for other chat types, and posted for each such message even
                    // when no notification follows.
                    EventBus.getDefault().post(IMMessageStateChanged())
                    LogUtils2.log(" topActivity = ${CommonUtil.getIMActivites()}")
                    // A notification is raised only for one-to-one chats while CommonUtil reports
                    // zero IM activities; with one open, size 1, nothing is notified.
                    if (CommonUtil.getIMActivites().size == 0 && message.chatType == EMMessage.ChatType.Chat)
                        notifier?.notifyMessage(message)
                }
            }

            // Command messages are only logged with their action, and nothing else is done with
            // them.
            override fun onCmdMessageReceived(messages: List<EMMessage>) {
                for (msg in messages) {
                    LogUtils2.log("receive command message")
                    val cmdMsgBody = msg.body as EMCmdMessageBody
                    val action = cmdMsgBody.action()//获取自定义action
                    LogUtils2.log(String.format("Command：action:%s,message:%s", action, msg.toString()))
                }
            }

            // Changes get nothing beyond this log, and the delivery, read and recall callbacks
            // below are empty.
            override fun onMessageChanged(message: EMMessage, change: Any) {
                LogUtils2.log("change:")
                LogUtils2.log("change:$change")
            }

            override fun onMessageDelivered(message: List<EMMessage>) {

            }

            override fun onMessageRead(messages: List<EMMessage>) {

            }

            override fun onMessageRecalled(messages: List<EMMessage>) {

            }


        }
        EMClient.getInstance().chatManager().addMessageListener(messageListener)
    }

    /**
     * Joins the common room and then the video room; each join reports through its own callback,
     * so one failure does not cancel the other.
     */
    override fun joinGlobleChatRoom() {
        joinChatRoom(AppConfig.CHATROOM_COMMON_ID)
        joinChatRoom(AppConfig.CHATROOM_VIDEO_ID)
    }

    /**
     * Calls MessageContentFormatter.login() before every join. The result is only logged, so
     * callers get no signal of failure.
     */
    override fun joinChatRoom(roomID: String) {
        MessageContentFormatter.login()
        EMClient.getInstance().chatroomManager().joinChatRoom(roomID, object : EMValueCallBack<EMChatRoom> {
            override fun onSuccess(value: EMChatRoom?) {
                LogUtils2.log("huanxin", "join Chatroom onSuccess")
            }

            override fun onError(error: Int, errorMsg: String?) {
                LogUtils2.error("huanxin", "join Chatroom error: $error, $errorMsg")
            }
        })
    }

    /**
     * Leaves the same two rooms that joinGlobleChatRoom joins, in the same order.
     */
    override fun leaveGlobleChatRoom() {
        leaveChatRoom(AppConfig.CHATROOM_COMMON_ID)
        leaveChatRoom(AppConfig.CHATROOM_VIDEO_ID)
    }

    override fun leaveChatRoom(roomID: String) {
        EMClient.getInstance().chatroomManager().leaveChatRoom(roomID)
    }

    override fun sendMessageInChatRoom(msg: String, roomID: String) {
        // Falls back to the common room when the channel has no binding or an empty one. For
        // example, after bindChatRoom("c1", "r9"), roomID "c1" sends to "r9", while "c2" sends to
        // CHATROOM_COMMON_ID.
        val chatRoomId = if (mGroups[roomID].isNullOrEmpty()) AppConfig.CHATROOM_COMMON_ID else mGroups[roomID]
        LogUtils2.log("sendMessageInChatRoom msg=${msg}  roomId=$chatRoomId")
        val message = EMMessage.createTxtSendMessage(msg, chatRoomId)
        // 设置消息类型
        message.chatType = EMMessage.ChatType.ChatRoom

        // The callback is attached before sendMessage so that it receives the outcome of this
        // send.
        message.setMessageStatusCallback(object : EMCallBack {
            override fun onSuccess() {
                LogUtils2.log("huanxin", " IMHelper  ChatRoom  onSuccess ")
            }

            override fun onProgress(progress: Int, status: String?) {
                LogUtils2.log("huanxin", "IMHelper  ChatRoom  onProgress " + progress + " " + status)
            }

            override fun onError(code: Int, error: String?) {
                LogUtils2.log("huanxin", "IMHelper  ChatRoom  onError $code $error")
                // 201：重新登录后再加入聊天室，其他错误直接重新加入
                if (code == 201) {
                    // Code 201 goes through joinChatRoom, which calls
                    // MessageContentFormatter.login() first; other codes rejoin directly below. In
                    // either case the failed message is not resent here.
                    chatRoomId?.apply {
                        joinChatRoom(this)
                    }
                } else {
                    EMClient.getInstance().chatroomManager().joinChatRoom(chatRoomId, object : EMValueCallBack<EMChatRoom> {
                        override fun onSuccess(value: EMChatRoom?) {
                            LogUtils2.log("huanxin", "join Chatroom onSuccess")
                        }

                        override fun onError(error: Int, errorMsg: String?) {
                            LogUtils2.error("huanxin", "join Chatroom error: $error, $errorMsg")
                        }
                    })
                }
            }
        })
        // 调用发送消息的方法
        EMClient.getInstance().chatManager().sendMessage(message)
    }

    /**
     * Group join and leave are called without callbacks, so their outcome is not observed here.
     */
    override fun joinGroup(roomID: String) {
        EMClient.getInstance().groupManager().joinGroup(roomID)
    }

    override fun leaveGroup(roomID: String) {
        EMClient.getInstance().groupManager().leaveGroup(roomID)
    }

    /**
     * Unlike the chat room path, roomID is used as given, with no binding lookup and no status
     * callback.
     */
    override fun sendMessageInGroup(msg: String, roomID: String) {
        val message = EMMessage.createTxtSendMessage(msg, roomID)
        // 设置消息类型
        message.chatType = EMMessage.ChatType.GroupChat
        // 调用发送消息的方法
        EMClient.getInstance().chatManager().sendMessage(message)
    }

    /**
     * Login and logout simply delegate to MessageContentFormatter.
     */
    override fun loginEM() {
        MessageContentFormatter.login()
    }

    override fun logoutEM() {
        MessageContentFormatter.logout()
    }

    /**
     * A later binding for the same channel replaces the earlier one.
     */
    override fun bindChatRoom(channel: String, emRoomID: String) {
        mGroups[channel] = emRoomID
    }
}
