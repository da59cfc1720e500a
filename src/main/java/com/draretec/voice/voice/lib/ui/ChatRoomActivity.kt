/*
 * Turns a room id into the right room screen and then closes itself. The companion's load and
 * getLoadIntent remember the last opened channel in static fields. They reuse its stored password
 * when the same channel is opened again, and post a LeaveChannelEvent when it changes. initView
 * reads the launch extras and fetches room info through ChatRoomModel, handing the result to
 * EnterRoomConsumer with the entry flags. goChatRoom decides whether a password is needed, and
 * gotoDetailActivity starts or routes to the final screen. Each failure path (no room id, no
 * network, fetch error, cancelled password dialog) calls finish.
 */
package com.draretec.voice.voice.lib.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.gyf.barlibrary.ImmersionBar
import com.draretec.voice.baselib.BaseApplication
import com.draretec.voice.baselib.RouterHelper
import com.draretec.voice.baselib.base.BaseActivity
import com.draretec.voice.baselib.bean.ChatRoomActivityOpenListener
import com.draretec.voice.baselib.constants.ARouterConstants
import com.draretec.voice.baselib.provider.SPManager
import com.draretec.voice.baselib.provider.route.FloatWindowService
import com.draretec.voice.baselib.util.ChildModeUtils
import com.draretec.voice.baselib.util.CommonDialog
import com.draretec.voice.baselib.util.NetworkUtils2
import com.draretec.voice.baselib.util.ToastUtils2
import com.draretec.voice.analytics.manager.UmengUtils
import com.draretec.voice.network.exception.ApiException
import com.draretec.voice.voice.lib.R
import com.draretec.voice.voice.lib.bean.LeaveChannelEvent
import com.draretec.voice.voice.lib.constant.RoomConstants
import com.draretec.voice.voice.lib.dialog.RoomInfoPasswordDialog
import com.draretec.voice.voice.lib.dialog.UserIdentityAuthDialog
import com.draretec.voice.voice.lib.ui.model.ChatRoomModel
import com.draretec.voice.voice.lib.utils.RoomAuthUtils
import io.reactivex.functions.Consumer
import org.greenrobot.eventbus.EventBus

@Route(path = "/voice/chatRoomActivity")
class ChatRoomActivity : BaseActivity() {

    /**
     * Created on first use, which is the room-info request in getRoomInfo.
     */
    private val mChatRoomModel by lazy {
        ChatRoomModel()
    }

    override fun provideLayout(): Int {
        return R.layout.activity_chat_room
    }

    override fun isDarkStatusBar(): Boolean {
        return false
    }

    override fun initView() {
        ImmersionBar.with(this).fullScreen(true).transparentStatusBar()
            .transparentNavigationBar().init()

        val intent = intent
        getRoomInfo(intent)

        // The "from" extra may be absent; the analytics map then carries a null value.
        val extra = intent.getStringExtra(RoomConstants.ROOM_KEY_ROOM_FROM)
        val params = mutableMapOf(
            "from" to extra
        )
        UmengUtils.onEvent(this, "roomPreJoin", params)

    }

    override fun onResume() {
        super.onResume()

        // Resolves the "/floatwindow/init" route on every resume; the as? cast gives null for
        // anything but a FloatWindowService, so hideFloatView is then skipped.
        val service = ARouter.getInstance().build("/floatwindow/init").navigation()
        (service as? FloatWindowService)?.hideFloatView()

    }

    override fun onPause() {
        super.onPause()

    }

    private fun getRoomInfo(intent: Intent) {
        // Without a room id there is nothing to fetch, so the activity closes at once.
        val channelId = intent.getStringExtra(RoomConstants.ROOM_KEY_ROOM_ID) ?: run {
            finish()
            return
        }

        // When offline, the activity closes with no message shown.
        if (NetworkUtils2.isNetworkAvailable().not()) {
            finish()
            return
        }

        // Defaults used when the activity is opened without load or getLoadIntent: a password is
        // needed, none is known, and no earlier entry is assumed.
        val needPassword = intent.getBooleanExtra("needPassword", true)
        val password = intent.getStringExtra(RoomConstants.ROOM_KEY_ROOM_PASSWORD) ?: ""
        val oldLogin = intent.getBooleanExtra("oldLogin", false)
        val from = intent.getStringExtra(RoomConstants.ROOM_KEY_ROOM_FROM)

        // The loading view stays until the consumer or the error handler below takes over; the
        // subscription is passed through bindAutoDispose.
        mStateLayout.showLoading(false)
        mChatRoomModel.getRoomInfo(channelId)
            .`as`(bindAutoDispose())
            .subscribe(
                EnterRoomConsumer(this, oldLogin, from, needPassword, password),
                Consumer {
                    // Only ApiException shows a toast; any other error closes the activity
                    // silently.
                    if (it is ApiException) {
                        ToastUtils2.showToast("房间信息获取失败")
                    }
                    finish()
                }
            )
    }

    /**
     * Both branches make the same lock and password decision; an identity-verified user just goes
     * through RoomAuthUtils.checkIdentity first. For example, lock 1 with needPassword true, a
     * password "abc" and oldLogin true puts "abc" in the bundle and enters directly. The same case
     * with oldLogin false opens the password dialog. With lock 0, entry is direct whatever the
     * password.
     */
    fun goChatRoom(
        type: Int,
        needPassword: Boolean,
        bundle: Bundle,
        oldLogin: Boolean,
        password: String,
        lock: Int
    ) {
        if (RoomAuthUtils.isIdentityVerified(this)) {
            RoomAuthUtils.checkIdentity(this, needPassword) {
                when {
                    lock == 1 && needPassword -> {
                        when {
                            // oldLogin is true only when load or getLoadIntent saw this channel as
                            // the last one, so the remembered password is reused without asking.
                            password.isNotEmpty() && oldLogin -> {
                                bundle.putString(
                                    RoomConstants.ROOM_KEY_ROOM_PASSWORD, password
                                )
                                gotoDetailActivity(type, needPassword, bundle)
                            }
                            else -> {
                                showPasswordDialog(type, needPassword, bundle)
                            }
                        }
                    }
                    else -> {
                        gotoDetailActivity(type, needPassword, bundle)
                    }
                }
            }
        } else {
            when {
                lock == 1 && needPassword -> {
                    when {
                        password.isNotEmpty() && oldLogin -> {
                            bundle.putString(
                                RoomConstants.ROOM_KEY_ROOM_PASSWORD, password
                            )
                            gotoDetailActivity(type, needPassword, bundle)
                        }
                        else -> {
                            showPasswordDialog(type, needPassword, bundle)
                        }
                    }
                }
                else -> {
                    gotoDetailActivity(type, needPassword, bundle)
                }
            }
        }
    }

    private fun showLoginDialog() {
        CommonDialog(this).apply {
            setCallback(object : CommonDialog.Callback {
                override fun onCancel() {
                    finish()
                }
            })
            setMessage("进入房间需要先登录，以及进行身份验证")
            setLeftText("取消")
            setRightText("去登录")
            setLeftClickListener(CancelClickListener)
            setRightClickListener(LoginClickListener)
        }.show()
    }

    /**
     * Cancelling clears lastChannelID, so the next load of any channel counts as a new one and its
     * password is not reused. Confirming stores lastPassword, so reopening the same channel passes
     * it along again.
     */
    private fun showPasswordDialog(
        type: Int,
        needPassword: Boolean,
        bundle: Bundle
    ) {
        RoomInfoPasswordDialog(this).apply {
            setOnCancelListener {
                lastChannelID = null
                finish()
            }
            setCallback(object : RoomInfoPasswordDialog.Callback {
                override fun onSetPasswordListener(password: String) {
                    lastPassword = password
                    bundle.putString(RoomConstants.ROOM_KEY_ROOM_PASSWORD, password)
                    gotoDetailActivity(type, needPassword, bundle)
                }
            })
        }.show()
    }

    /**
     * A video-type room starts ChatRoomDetailActivity with the bundle under "data". Any other type
     * routes to a video screen. needPassword false pushes a stream as room type "2", and
     * needPassword true plays one as type "3".
     */
    private fun gotoDetailActivity(
        type: Int,
        needPassword: Boolean,
        bundle: Bundle
    ) {
        when {
            type == ARouterConstants.RoomType.ROOM_TYPE_VIDEO -> {
                Intent(this, ChatRoomDetailActivity::class.java).apply {
                    putExtra("data", bundle)
                }.let {
                    startActivity(it)
                    finish()
                }
            }
            else -> {
                when {
                    needPassword.not() -> {
                        if (!BaseApplication.canStream()) {
                            ToastUtils2.showLongToast("请使用其他客户端开启视频直播")
                            // Returning here skips finish, so this activity stays open behind the
                            // toast.
                            return
                        }else{
                            bundle.putString(RoomConstants.ROOM_KEY_ROOM_TYPE, "2")
                            RouterHelper.build("/video/person")
                                ?.withBundle("data", bundle)
                                ?.navigation()
                        }
                    }
                    else -> {
                        bundle.putString(RoomConstants.ROOM_KEY_ROOM_TYPE, "3")
                        RouterHelper.build("/video/play")
                            ?.withBundle("data", bundle)
                            ?.navigation()
                    }
                }
                // Runs even if RouterHelper.build returned null and nothing was navigated to.
                finish()
            }
        }
    }

    companion object {
        /**
         * Process-wide state shared by load, getLoadIntent, setRoomId and the password dialog; it
         * ties a remembered password to exactly one channel.
         */
        var lastChannelID: String? = null
        var lastPassword: String? = null

        /**
         * The two video values match the room type strings that gotoDetailActivity puts into the
         * bundle.
         */
        const val ROOM_TYPE_VOICE = "1"
        const val ROOM_TYPE_VIDEO_PUSH = "2"
        const val ROOM_TYPE_VIDEO_PLAY = "3"

        /**
         * An empty id returns before any state changes. Example: with lastChannelID "A", load("B")
         * posts a LeaveChannelEvent for "A", sends an empty password and oldLogin false, then
         * records "B". A second load("B") sends lastPassword, and oldLogin keeps the caller's
         * value. If lastPassword is null, getRoomInfo reads the extra as null and falls back to
         * "". On the very first open, the leave event is posted with a null channel.
         */
        fun load(channelID: String, from: String = "list", needPassword: Boolean = true, oldLogin: Boolean = true, context: Context? = null) {
            if (channelID.isEmpty()) return
            val password = when (lastChannelID) {
                channelID -> lastPassword
                else -> {
                    EventBus.getDefault().post(LeaveChannelEvent(true, false, channel = lastChannelID))
                    ""
                }
            }
            val hasOldLogin = lastChannelID == channelID
            lastChannelID = channelID
            // Without a context, navigate without one
            if (context != null) {
                ARouter
                    .getInstance()
                    .build("/voice/chatRoomActivity")
                    .withString(RoomConstants.ROOM_KEY_ROOM_ID, channelID)
                    .withString(RoomConstants.ROOM_KEY_ROOM_PASSWORD, password)
                    .withBoolean("needPassword", needPassword)
                    .withBoolean("oldLogin", oldLogin && hasOldLogin)
                    .withString(RoomConstants.ROOM_KEY_ROOM_FROM, from)
                    .navigation(context)
            } else {
                ARouter
                    .getInstance()
                    .build("/voice/chatRoomActivity")
                    .withString(RoomConstants.ROOM_KEY_ROOM_ID, channelID)
                    .withString(RoomConstants.ROOM_KEY_ROOM_PASSWORD, password)
                    .withBoolean("needPassword", needPassword)
                    .withBoolean("oldLogin", oldLogin && hasOldLogin)
                    .withString(RoomConstants.ROOM_KEY_ROOM_FROM, from)
                    .navigation()
            }
            // Posted after navigation has been requested, whichever route was taken.
            EventBus.getDefault().post(ChatRoomActivityOpenListener())
        }

        /**
         * Does the same last-channel bookkeeping as load but hands back the Intent instead of
         * navigating. It also posts no ChatRoomActivityOpenListener. It has no empty-id check and
         * always returns a non-null Intent. A null channelID while lastChannelID is also null
         * counts as the same channel, so lastPassword is reused.
         */
        fun getLoadIntent(context: Context, channelID: String?, from: String = "list", needPassword: Boolean = true, oldLogin: Boolean = true): Intent? {
            val password = when (lastChannelID) {
                channelID -> lastPassword
                else -> {
                    EventBus.getDefault().post(LeaveChannelEvent(true, false, channel = lastChannelID))
                    ""
                }
            }
            val hasOldLogin = lastChannelID == channelID
            lastChannelID = channelID
            return Intent(context, ChatRoomActivity::class.java).apply {
                putExtra(RoomConstants.ROOM_KEY_ROOM_ID, channelID)
                putExtra(RoomConstants.ROOM_KEY_ROOM_PASSWORD, password)
                putExtra("needPassword", needPassword)
                putExtra("oldLogin", oldLogin && hasOldLogin)
                putExtra(RoomConstants.ROOM_KEY_ROOM_FROM, from)
            }
        }

        /** Opens the room (a profile's "in the room" link). */
        fun start(roomId: String, from: String) {
            load(roomId, from)
        }

        /** Opens the room; needPassword as in load (my own rooms pass false). */
        fun goChatRoom(roomId: String, from: String, needPassword: Boolean) {
            load(roomId, from, needPassword)
        }

        /** Opens the room channel, entrance telling where from. */
        fun startChatActivity(channel: String, entrance: String) {
            load(channel, entrance)
        }

        /** Sets the room last opened (null forgets it, so its password is asked again). */
        fun setRoomId(roomId: String?) {
            lastChannelID = roomId
        }

        /**
         * The dialog is built with the child type stored in SPManager, and the caller's callback
         * is wrapped in LoginCheckCallback.
         */
        fun showBaseAuthDialog(context: Context, mCallBack: ChildModeUtils.CheckCallBack?) {
            UserIdentityAuthDialog(context, SPManager.getIdentityChildType()).apply {
                setCallback(LoginCheckCallback(mCallBack))
            }.show()
        }
    }
}
