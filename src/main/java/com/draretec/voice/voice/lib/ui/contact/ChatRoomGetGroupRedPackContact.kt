/*
 * Declares the View and Presenter pair for a channel's group red packets; Presenter calls return
 * nothing, so results arrive through setNewData and showRecordFragment.
 */
package com.draretec.voice.voice.lib.ui.contact

import com.draretec.voice.baselib.base.BaseView
import com.draretec.voice.voice.lib.bean.ReceivedRedPackBean
import com.draretec.voice.voice.lib.bean.RedPackBean

class ChatRoomGetGroupRedPackContact {

    interface View : BaseView {
        fun setNewData(redPackList: List<RedPackBean>)
        fun showRecordFragment(bean: ReceivedRedPackBean)
    }

    interface Presenter {
        fun getGroupRedPacket(channelID: String)

        fun getRedPackRecord(channelID: String, redId: String)

    }

}
