/*
 * Hosts a one-to-one chat screen. The activity reads the peer's id from the "emId" extra and
 * places an IMChatFragment in the container. While resumed, it registers itself for EventBus
 * events and the fragment as the IM SDK message listener, and it undoes both on pause. A new
 * intent for a different peer restarts the activity, a ChatRoomActivityOpenListener event closes
 * it, and destruction posts IMMessageStateChanged.
 */
package com.draretec.voice.im.ui.view

import android.content.Intent
import com.alibaba.android.arouter.facade.annotation.Route
import com.gyf.barlibrary.ImmersionBar
import com.hyphenate.chat.EMClient
import com.draretec.voice.analytics.manager.UmengUtils
import com.draretec.voice.baselib.base.BaseActivity
import com.draretec.voice.baselib.bean.ChatRoomActivityOpenListener
import com.draretec.voice.baselib.bean.EventMessage
import com.draretec.voice.baselib.bean.IMMessageStateChanged
import com.draretec.voice.baselib.util.CommonUtil
import com.draretec.voice.baselib.util.EventBusHelper
import com.draretec.voice.baselib.util.LogUtils2
import com.draretec.voice.im.R
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@Route(path = "/im/ChatActivity")
class ChatActivity : BaseActivity() {

    /**
     * 获取当前聊天人对应的id
     */
    var toChatUsername: String = ""

    /**
     * Created once per activity, so the same instance is added to the container and is also the
     * one added and removed as the message listener.
     */
    private val chatFragment: IMChatFragment by lazy {
        IMChatFragment()
    }

    override fun isDarkStatusBar(): Boolean {
        return false
    }

    override fun provideLayout(): Int {
        return R.layout.im_activity_chat
    }

    override fun initView() {

        ImmersionBar.with(this)
            .fitsSystemWindows(true)
            .statusBarDarkFont(true)
            .keyboardEnable(true)
            .init()

        // Without the extra, toChatUsername stays empty.
        if (intent?.getStringExtra("emId") != null) {
            toChatUsername = intent?.getStringExtra("emId")!!
        }
        supportFragmentManager
            .beginTransaction()
            .add(R.id.container, chatFragment)
            .commit()
    }

    override fun onNewIntent(intent: Intent?) {
        val emid = intent?.getStringExtra("emId")
        // A null extra never equals the stored id, so an intent with no "emId" always restarts the
        // screen, even when toChatUsername is empty.
        if (toChatUsername == emid) {
            super.onNewIntent(intent)
        } else {
            // Replaces the current screen instead of stacking a second chat on top of it.
            finish()
            startActivity(intent)
        }
    }

    override fun onResume() {
        UmengUtils.statisticsOnPageStart("sy_p_im_chat")
        super.onResume()
        EventBusHelper.register(this)
        EMClient.getInstance().chatManager().addMessageListener(chatFragment)
        CommonUtil.addIMActivity(this)
    }

    override fun onPause() {
        UmengUtils.statisticsOnPageEnd("sy_p_im_chat")
        super.onPause()
        EventBusHelper.unRegister(this)
        EMClient.getInstance().chatManager().removeMessageListener(chatFragment)
        CommonUtil.removeIMActivity(this)
    }

    /**
     * 关闭聊天界面
     *   1.聊天室通话跳转
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(message: EventMessage) {
        LogUtils2.log("MessageListFragment  $message")
        if (message is ChatRoomActivityOpenListener) {
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Fires on every destruction, including the finish calls in onNewIntent and onEvent.
        EventBus.getDefault().post(IMMessageStateChanged())
    }
}
