/*
 * Delegates room entry and the identity dialog to ChatRoomActivity and refreshes the signed-in
 * user's profile from the server.
 */
package com.draretec.voice.voice.lib.service

import android.content.Context
import com.alibaba.android.arouter.facade.annotation.Route
import com.draretec.voice.baselib.BaseApplication
import com.draretec.voice.baselib.bean.LoginChangeEvent
import com.draretec.voice.baselib.provider.SPManager
import com.draretec.voice.baselib.provider.route.VoiceService
import com.draretec.voice.baselib.util.ChildModeUtils
import com.draretec.voice.baselib.util.LogUtils2
import com.draretec.voice.message.center.lib.MessageCenter
import com.draretec.voice.network.base.BaseHttpLoader
import com.draretec.voice.network.service.ApiEndpoints
import com.draretec.voice.voice.lib.ui.ChatRoomActivity
import org.greenrobot.eventbus.EventBus

/**
 * The voice module's provider at /voice/chatRoom: opens rooms, and takes a freshly signed-in
 * user in (profile cached, message centre on the user, sign-in event).
 */
@Route(path = "/voice/chatRoom")
class VoiceServiceImpl : VoiceService {

    override fun init(context: Context?) {}

    override fun loadRoomFromConcern(roomId: Int, from: String) {
        // The concern list gives an Int id, while ChatRoomActivity.load takes a String.
        ChatRoomActivity.load(roomId.toString(), from)
    }

    override fun showBaseAuthDialog(context: Context, mCallBack: ChildModeUtils.CheckCallBack?) {
        ChatRoomActivity.showBaseAuthDialog(context, mCallBack)
    }

    override fun updateUser(afterRequestUpdateUser: () -> Unit) {
        BaseHttpLoader.observeSync(ApiEndpoints.UserApi.getUserInfo(), false)
                .subscribe({ response ->
                    response.data?.let {
                        // Caching comes before the event, so LoginChangeEvent subscribers that
                        // read SPManager find the new user.
                        SPManager.setCurrentUserInfo(it)
                        MessageCenter.init(BaseApplication.INSTANCE, it)
                        EventBus.getDefault().post(LoginChangeEvent(true))
                    }
                    // Runs after any successful response, with or without data; on a failed
                    // request the error is only logged and afterRequestUpdateUser is never called.
                    afterRequestUpdateUser()
                }, { LogUtils2.e(it) })
    }
}
