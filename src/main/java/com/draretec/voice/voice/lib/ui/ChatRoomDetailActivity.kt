package com.draretec.voice.voice.lib.ui

import android.widget.TextView
import com.draretec.voice.baselib.base.BaseActivity
import com.draretec.voice.baselib.bean.RoomBean
import com.draretec.voice.baselib.util.LogUtils2
import com.draretec.voice.message.center.lib.MessageCenter
import com.draretec.voice.voice.lib.R
import com.draretec.voice.voice.lib.bean.JoinChannelEvent
import com.draretec.voice.voice.lib.constant.RoomConstants
import com.draretec.voice.voice.lib.ui.model.ChatRoomModel
import org.greenrobot.eventbus.EventBus

/**
 * The room screen ChatRoomActivity opens (RoomType 1), with the room in its "data" bundle. It joins
 * the room on the server and hands the join to ChatRoomService (JoinChannelEvent), which keeps the
 * room going while the user is in it. The room's own UI (seats, messages, gifts) is not part of this
 * screen; it shows the room's name.
 */
class ChatRoomDetailActivity : BaseActivity() {

    private val mModel by lazy { ChatRoomModel() }

    override fun provideLayout(): Int {
        return R.layout.activity_chat_room_detail
    }

    override fun initView() {
        val bundle = intent.getBundleExtra("data")
        val roomId = bundle?.getString(RoomConstants.ROOM_KEY_ROOM_ID)
        if (roomId == null) {
            finish()
            return
        }
        val room = bundle.getSerializable(RoomConstants.ROOM_KEY_INTENT_BEAN) as? RoomBean
        findViewById<TextView>(R.id.chat_room_detail_name).text = room?.name
        val password = bundle.getString(RoomConstants.ROOM_KEY_ROOM_PASSWORD) ?: ""
        mModel.joinRoom(roomId, MessageCenter.getCurrentUser().userid, password)
            .`as`(bindAutoDispose())
            .subscribe({
                it.data?.let { result ->
                    EventBus.getDefault().post(JoinChannelEvent(result.roomInfo ?: room, result))
                }
            }, { LogUtils2.e("ChatRoomDetailActivity", "join $roomId: ${it.message}") })
    }
}
