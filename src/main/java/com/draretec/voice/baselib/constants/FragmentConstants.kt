/*
 * Names the four main fragment tags and lists them, in a fixed order, in one array.
 */
package com.draretec.voice.baselib.constants

object FragmentConstants {
    const val TAG_FRAGMENT_MATE = "MateFragment"

    const val TAG_FRAGMENT_CHATROOM = "ChatRoomFragment"

    const val TAG_FRAGMENT_MESSAGE = "MessageFragment"

    const val TAG_FRAGMENT_MINE = "MineFragment"

    /**
     * Index 0 is MateFragment and index 3 is MineFragment.
     */
    val MAIN_FRAGMENT_TAG_ARRAY = arrayOf(TAG_FRAGMENT_MATE, TAG_FRAGMENT_CHATROOM, TAG_FRAGMENT_MESSAGE, TAG_FRAGMENT_MINE)
}
