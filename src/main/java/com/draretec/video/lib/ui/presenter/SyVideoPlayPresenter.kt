/*
 * Joins a room and fetches play URLs through the model's reactive calls, each bound to the view's
 * auto-dispose lifecycle. A successful join stores the returned room info, which getRoomInfo then
 * returns, and posts a JoinChannelEvent on the default EventBus.
 */
package com.draretec.video.lib.ui.presenter

import android.os.Bundle
import com.draretec.video.lib.ui.contact.SyVideoPlayContact
import com.draretec.video.lib.ui.model.SyVideoPlayModel
import com.draretec.voice.baselib.base.BasePresenter
import com.draretec.voice.baselib.bean.RoomBean
import com.draretec.voice.baselib.util.LogUtils2
import com.draretec.voice.message.center.lib.MessageCenter
import com.draretec.voice.voice.lib.bean.JoinChannelEvent
import com.draretec.voice.voice.lib.constant.RoomConstants
import org.greenrobot.eventbus.EventBus

class SyVideoPlayPresenter : BasePresenter<SyVideoPlayContact.View>(), SyVideoPlayContact.Presenter {

    private val TAG = "SyVideoPlayPresenter"

    //model
    private val mModel: SyVideoPlayModel = SyVideoPlayModel()

    //房间信息
    private var mChannel: RoomBean? = null

    /**
     * Reads the room ID and optional password from the bundle; a missing bundle or room ID is only
     * logged and the model is never called.
     */
    override fun joinChannel(bundle: Bundle?) {
        LogUtils2.e("joinRoom bundle=$bundle ")
        if (null == bundle) {
            LogUtils2.e("roomID 为空，ErrorType.DATA_ERROR ")
            return
        }
        val roomID = bundle.getString(RoomConstants.ROOM_KEY_ROOM_ID)
        if (null == roomID) {
            LogUtils2.e("roomID 为空，ErrorType.DATA_ERROR ")
            return
        }

        // A missing password becomes an empty string, so the model always gets a non-null value
        // along with the current user ID.
        val password = bundle.getString(RoomConstants.ROOM_KEY_ROOM_PASSWORD) ?: ""
        mModel.joinChannel(roomID, MessageCenter.getInstance().userid, password)
            .`as`(view!!.bindAutoDispose())
            .subscribe({
                LogUtils2.e("joinRoom $it ")
                val jrr = it.data
                // A response without data leaves mChannel unchanged and posts no event; request
                // errors are only logged.
                if (null != jrr) {
                    LogUtils2.e("success $jrr ")
                    mChannel = jrr.roomInfo
                    //加入房间成功
                    EventBus.getDefault().post(JoinChannelEvent(mChannel, jrr, true))
                }
            }, {
                LogUtils2.e("error $it ")
            })
    }


    /**
     * Returns null until a join response with data has arrived.
     */
    override fun getRoomInfo(): RoomBean? {
        return mChannel
    }

    override fun leaveChannel() {

    }


    override fun getPlayUrl(rid: String, block: (url: String) -> Unit) {
        mModel.getPlayUrl(rid)
            .`as`(view!!.bindAutoDispose())
            .subscribe({
                // The callback runs only when the response carries data; on failure it is never
                // invoked.
                it.data?.let {
                    block(it.url)
                }
            }, {
                LogUtils2.e(it.message)
            })
    }
}
