package com.draretec.voice.voice.lib.ui.fragment

import com.alibaba.android.arouter.launcher.ARouter
import com.draretec.voice.analytics.manager.UmengUtils
import com.draretec.voice.baselib.bean.RoomBean
import com.draretec.voice.baselib.util.DialogManage
import com.draretec.voice.baselib.util.NetworkUtils2
import com.draretec.voice.message.center.lib.MessageCenter
import com.draretec.voice.share.util.SyShareUtils
import com.draretec.voice.voice.lib.constant.RoomConstants
import com.draretec.voice.voice.lib.dialog.ChatRoomMoreBottomSheet

class MoreBottomSheetCallback(private val fragment: ChatRoomFragment) : ChatRoomMoreBottomSheet.Callback {

    private var confirmDialog: DialogManage? = null

    override fun shareRoom() {
        var roomBean: RoomBean? = null
        fragment.getPresenter()?.getChannelInfo()?.let {
            roomBean = it
        }
        // Sharing and both analytics events are skipped when the channel info is not yet loaded.
        if (roomBean != null) {
            SyShareUtils.shareUrl(
                fragment.activity!!,
                fragment.getPresenter()?.getShareUrl(roomBean!!.id) ?: "",
                roomBean!!.name,
                roomBean!!.desc,
                roomBean!!.icon,
                roomBean!!.id,
                object : SyShareUtils.SharedCallBack {
                    override fun onSuccess() {
                        UmengUtils.onEvent(
                            fragment.context!!,
                            "roomShareSuccess",
                            mapOf(
                                "roomID" to fragment.getRoomId()!!,
                                "userID" to MessageCenter.getCurrentUser().userid.toString()

                            )
                        )
                    }

                    override fun onFailed() {
                    }

                    override fun onCancel() {
                    }
                }
            )
            // The click event is logged right after the share call, whatever the share outcome;
            // success is logged separately in the callback.
            UmengUtils.onEvent(
                fragment.context!!,
                "roomShareClick",
                mapOf(
                    "roomID" to fragment.getRoomId()!!,
                    "userID" to MessageCenter.getCurrentUser().userid.toString()
                )
            )
        }
    }

    override fun leaveRoom() {
        // The dialog is built once and reused, so later taps only re-show it and its listeners
        // stay the ones set the first time.
        if (confirmDialog != null) {
            confirmDialog!!.show()
            return
        }
        confirmDialog = DialogManage(fragment.getRoomActivity())
        confirmDialog!!.setMessage("退出房间将不能和小伙伴畅聊哦～确定离开房间？")
        confirmDialog!!.setNegativeText("再玩一会")
        confirmDialog!!.setPositiveText("离开房间")
        confirmDialog!!.setNegativeListener(null)
        confirmDialog!!.setPositiveListener { v ->
            // the first argument keeps its default value
            fragment.getPresenter()?.leaveChannel(needFinish = true)
            UmengUtils.onEvent(
                confirmDialog!!.context,
                "roomLeave",
                mapOf(
                    "roomID" to fragment.getRoomId(),
                    "userID" to MessageCenter.getCurrentUser().userid.toString(),
                    "position" to "direct"
                )
            )
        }
        confirmDialog!!.show()
    }

    override fun showRoomInfo() {
        val pwd = fragment.getPresenter()?.getChannelInfo()?.password
        // A null password is replaced with an empty string before the bean is handed to the info
        // screen.
        if (pwd == null) {
            fragment.getPresenter()?.getChannelInfo()?.password = ""
        }
        ARouter.getInstance().build("/voice/RoomInfoActivity")
            .withParcelable(
                RoomConstants.getROOM_KEY_INTENT_BEAN(),
                fragment.getPresenter()?.getChannelInfo()
            )
            .withInt(
                RoomConstants.getROOM_KEY_ROOM_ROLE(),
                fragment.getPresenter()?.getOriginRole() ?: 0
            )
            .navigation()

    }


    override fun closeRoom() {
        // Without a network, the tap does nothing and gives no feedback.
        if (!NetworkUtils2.isNetworkAvailable()) {
            return
        }
        var status = 0
        fragment.getPresenter()?.getChannelInfo()?.let {
            status = it.status
        }

        // A status of 0, including when the channel info is missing, asks for confirmation first;
        // any other status closes the room at once.
        if (status == 0) {
            val dialog = DialogManage(fragment.getRoomActivity())
            dialog.setMessage("关闭房间后,您的房间将不再出现在聊天室列表中,请确认?")
            dialog.setNegativeText("取消")
            dialog.setPositiveText("确认")
            dialog.setNegativeListener(null)
            dialog.setPositiveListener { v -> fragment.getPresenter()?.closeRoom() }
            dialog.show()
        } else {
            fragment.getPresenter()?.closeRoomDirectly()
        }
    }


}
