package com.draretec.voice.baselib.constants

/**
 * Codes of the EventMessage events, one per kind.
 */
object EventCodes {

    object EventCode {
        fun imMessageStateChanged() = 1001
        fun refreshRoomRedPack() = 1002
        fun netWorkChanged() = 1003
        fun openChatFragment() = 1004
        fun showGiftFragment() = 1005
        fun topUp() = 1006
        fun levelUpgrade() = 1007
        fun dailyTaskRefresh() = 1008
        fun openHistoryFragment() = 1009
        fun chatRoomActivityOpen() = 1010
        fun orderRefresh() = 1011
        fun conversationListRefresh() = 1012
        fun concernChanged() = 1013
        fun showMomentSquare() = 1014
        fun systemMessageRead() = 1015
    }
}
