/*
 * Loads a room's group red packets and claims one. getGroupRedPacket passes the list to the view,
 * with an empty list when the payload has none, and only logs failures. getRedPackRecord claims a
 * packet and posts an EventBus refresh event. Once the last packet is taken it broadcasts a room
 * message. It then shows either the record view or a no-luck toast.
 */
package com.draretec.voice.voice.lib.ui.presenter

import com.draretec.voice.baselib.base.BasePresenter
import com.draretec.voice.baselib.bean.RefreshRoomRedPack
import com.draretec.voice.baselib.util.LogUtils2
import com.draretec.voice.baselib.util.ToastUtils2
import com.draretec.voice.message.center.lib.MessageCenter
import com.draretec.voice.message.center.lib.bean.ExtraBean
import com.draretec.voice.message.center.lib.bean.MessageBean
import com.draretec.voice.network.exception.ApiException
import com.draretec.voice.voice.lib.bean.BoonBean
import com.draretec.voice.voice.lib.ui.contact.ChatRoomGetGroupRedPackContact
import com.draretec.voice.voice.lib.ui.model.ChatRoomModel
import io.reactivex.functions.Consumer
import org.greenrobot.eventbus.EventBus

class ChatRoomGetGroupRedPackPresenter : BasePresenter<ChatRoomGetGroupRedPackContact.View>()
    , ChatRoomGetGroupRedPackContact.Presenter {

    private val model: ChatRoomModel by lazy {
        ChatRoomModel()
    }

    override fun getGroupRedPacket(channelID: String) {
        model.getGroupRedPacket(channelID)
            .`as`(view!!.bindAutoDispose())
            .subscribe(
                Consumer { it.data?.let { view?.setNewData(it.list ?: listOf()) } },
                ErrorLogConsumer)
    }


    override fun getRedPackRecord(channelID: String, redId: String) {
        model.receiveRedPack(channelID, redId)
            .`as`(view!!.bindAutoDispose())
            .subscribe(Consumer {
                it.data?.let {
                    EventBus.getDefault().post(RefreshRoomRedPack())
                    // When redbag_nums is 0, the boonEmptied message is sent with extra type 3 and
                    // the BoonBean's string form. This happens before the coins check, so it still
                    // goes out when this claim got 0 coins.
                    if (it.redbag_nums == 0) {
                        val boon = BoonBean(null, 0, redId, channelID, it.owner_id.toString())
                        val extraBean = ExtraBean(3, boon.toString())
                        MessageCenter.sendMessage(
                            MessageCenter.getTarget(), MessageBean(
                                "boonEmptied", extra = extraBean
                            )
                        )
                    }
                    if (it.coins == 0) {
                        ToastUtils2.show("很遗憾，您没有抢到")
                        // Leaves the lambda, so no record view is shown for a zero-coin claim.
                        return@Consumer
                    }
                    view?.showRecordFragment(it)
                }
                // True only when the response carried no data; non-null results were handled
                // above.
                if (it.data == null) {
                    ToastUtils2.show("很遗憾，您没有抢到")
                }
            }, RedPackErrorConsumer)
    }

    private object RedPackErrorConsumer : Consumer<Throwable> {
        override fun accept(e: Throwable) {
            // An ApiException posts the same refresh event as a success and shows the no-luck
            // toast. Any other error is logged and shown with a generic failure toast.
            if (e is ApiException) {
                EventBus.getDefault().post(RefreshRoomRedPack())
                ToastUtils2.show("很遗憾，您没有抢到")
            } else {
                LogUtils2.e(e)
                ToastUtils2.show("系统开小差")
            }
        }
    }

    private object ErrorLogConsumer : Consumer<Throwable> {
        override fun accept(t: Throwable) {
            LogUtils2.e(t)
        }
    }
}
