/*
 * Holds the int codes that EventMessage events carry. The nested EventCode is the source, and the
 * outer members are aliases for other screens. Several aliases share one value, so a receiver
 * cannot tell them apart: releaseToCancel and soundCancel are both 1080, moveUpToCancel and
 * soundRecording 1081, stopRecording and soundStart 1082.
 */
package com.draretec.voice.baselib.constants

/**
 * Codes of the EventMessage events, one per kind.
 */
object EventCodes {

    /**
     * A new code must not reuse a value taken here or below, because the outer object also hands
     * out literal codes from 1085 to 1088.
     */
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
        // The voice button's states while recording in the IM chat (IMVoiceRecorderView, IMInputLayout).
        fun releaseToCancel() = 1080
        fun releaseToEnd() = 1081
        fun pressToSpeak() = 1082
        /**
         * These three give other names to the recorder codes above, so each equals one of 1080 to
         * 1082.
         */
        val soundCancel: Int get() = releaseToCancel()
        val soundRecording: Int get() = releaseToEnd()
        val soundShortWarning: Int get() = pressToSpeak()
        // An IM message for the open chat (EMMessageEvent), and a reload of its messages.
        val emMessage: Int get() = 1083
        val reloadMessages: Int get() = 1084
        /**
         * Listed after the 108x codes but numbered in the 1001 sequence.
         */
        fun showMomentSquare() = 1014
        fun systemMessageRead() = 1015
    }

    // The daily tasks were fetched again (DailyTaskManager; the room's task panel shows them).
    fun getDailyTaskNotify() = EventCode.dailyTaskRefresh()

    // What IMVoiceRecorderView posts: the finger left the button, is back on it, recording stopped.
    fun releaseToCancel() = EventCode.releaseToCancel()
    /**
     * moveUpToCancel is 1081, the same code that soundRecording returns.
     */
    fun moveUpToCancel() = EventCode.releaseToEnd()
    fun stopRecording() = EventCode.pressToSpeak()

    // The follow lists: a follow changed (refresh them), the count of fans changed.
    fun concernChanged() = EventCode.concernChanged()
    /**
     * Equal to concernChanged(), 1013; CONCERN_COUNT_CHANGED has its own value, 1085.
     */
    val REFRESH_CONCERN_LIST: Int get() = EventCode.concernChanged()
    val CONCERN_COUNT_CHANGED: Int get() = 1085

    // The system messages were read (SettingMessageActivity).
    val SYSTEM_MESSAGE_READ: Int get() = EventCode.systemMessageRead()

    // The room's IM chat (ChatRoomIMChatFragment, ChatRoomMessageListFragment): the recorder's states,
    // a message for the open chat, a reload, the soft keyboard (KeyBoardListenerEvent), the list.
    fun soundStart() = EventCode.pressToSpeak()
    fun soundRecording() = EventCode.soundRecording
    fun soundCancel() = EventCode.soundCancel
    fun chatMessage() = EventCode.emMessage
    fun clearChat() = EventCode.reloadMessages
    /**
     * 1086 and 1087 exist only here, not in EventCode.
     */
    fun keyboardOpen() = 1086
    fun keyboardClose() = 1087
    val conversationListRefresh: Int get() = EventCode.conversationListRefresh()
    val conversationDeleted: Int get() = 1088
}
