/*
 * Each sheet action reaches into ChatRoomSingleFragment through its static helpers for the
 * presenter, room id and host activity. Sharing and opening room info read the presenter's channel
 * info. Leaving and closing go through confirmation dialogs whose listeners receive this callback.
 */
package com.draretec.voice.voice.lib.ui.fragment

import com.alibaba.android.arouter.launcher.ARouter
import com.draretec.voice.analytics.manager.UmengUtils
import com.draretec.voice.baselib.util.CommonDialog
import com.draretec.voice.baselib.util.NetworkUtils2
import com.draretec.voice.message.center.lib.MessageCenter
import com.draretec.voice.share.util.ShareUtils
import com.draretec.voice.voice.lib.constant.RoomConstants
import com.draretec.voice.voice.lib.dialog.ChatRoomMoreBottomSheet

/**
 * The room's "more" sheet (ChatRoomMoreBottomSheet) acting on the room screen: share, leave (asked
 * first), the room's settings and closing the room. Its earlier form (for ChatRoomFragment, with
 * DialogManage and SyShareUtils) is merged in here.
 */
class MoreBottomSheetCallback(val fragment: ChatRoomSingleFragment) : ChatRoomMoreBottomSheet.ChatRoomMoreBottomSheetCallback {
    override fun shareRoom() {
        val presenter = ChatRoomSingleFragment.getPresenter(fragment)
        // With no presenter or no channel info yet, nothing is shared and no event is logged.
        val beanInfo = presenter?.getChannelInfo() ?: return
        // A null share URL becomes an empty string rather than stopping the share.
        ShareUtils.share(
                fragment.activity!!,
                ChatRoomSingleFragment.getPresenter(fragment)?.getShareUrl(beanInfo.id) ?: "",
                beanInfo.name,
                beanInfo.desc,
                beanInfo.icon,
                beanInfo.id,
                ShareCallback(this)
        )
        // Needs an attached fragment and a non-null room id; either being null throws here.
        UmengUtils.onEvent(fragment.context!!, "roomShareClick", mutableMapOf(
                "roomID" to ChatRoomSingleFragment.getRoomId(fragment)!!,
                "userID" to MessageCenter.getInstance().userid.toString()
        ))
    }

    /**
     * Kept across calls, so later leave taps show the same dialog again instead of building a new
     * one.
     */
    private var confirmDialog: CommonDialog? = null
    override fun leaveRoom() {
        if (confirmDialog != null) {
            confirmDialog!!.show()
            return
        }
        confirmDialog = CommonDialog(ChatRoomSingleFragment.getHostActivity(fragment))
        confirmDialog!!.setContent("退出房间将不能和小伙伴畅聊哦～确定离开房间？")
        confirmDialog!!.setCancelText("再玩一会")
        confirmDialog!!.setConfirmText("离开房间")
        confirmDialog!!.setCancelListener(null)
        confirmDialog!!.setConfirmListener(LeaveRoomClickListener(confirmDialog, this))
        confirmDialog!!.show()
    }

    override fun showRoomInfo() {
        // A null password is set to an empty string on the channel info object itself before that
        // object is passed to RoomInfoActivity.
        if (ChatRoomSingleFragment.getPresenter(fragment)?.getChannelInfo()?.password == null) {
            ChatRoomSingleFragment.getPresenter(fragment)?.getChannelInfo()?.password = ""
        }
        // With no presenter, the role sent is 0.
        ARouter.getInstance()
                .build("/voice/RoomInfoActivity")
                .withParcelable(RoomConstants.ROOM_KEY_INTENT_BEAN, ChatRoomSingleFragment.getPresenter(fragment)?.getChannelInfo())
                .withInt(RoomConstants.ROOM_KEY_ROOM_ROLE, ChatRoomSingleFragment.getPresenter(fragment)?.originRole?:0)
                .navigation()
    }

    override fun closeRoom() {
        // While offline the tap does nothing.
        if (!NetworkUtils2.isConnected()) {
            return
        }
        // A missing presenter or channel info counts as status 0.
        val status = ChatRoomSingleFragment.getPresenter(fragment)?.getChannelInfo()?.status ?: 0

        // Status 0 asks for confirmation first, and confirming runs CloseRoomClickListener with
        // this callback; any other status, such as 1, closes the room through the presenter at
        // once.
        if (status == 0){

            val dialog = CommonDialog(ChatRoomSingleFragment.getHostActivity(fragment))
            dialog.setContent("关闭房间后,您的房间将不再出现在聊天室列表中,请确认?")
            dialog.setCancelText("取消")
            dialog.setConfirmText("确认")
            dialog.setCancelListener(null)
            dialog.setConfirmListener(CloseRoomClickListener(this))
            dialog.show()
        }else{
            ChatRoomSingleFragment.getPresenter(fragment)?.closeRoom()
        }
    }
}
