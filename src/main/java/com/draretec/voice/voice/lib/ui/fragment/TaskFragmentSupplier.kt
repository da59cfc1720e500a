/*
 * Builds a new ChatRoomTaskFragment directly on each invoke, with no route lookup or cast.
 */
package com.draretec.voice.voice.lib.ui.fragment

internal object TaskFragmentSupplier : () -> ChatRoomTaskFragment {
    override fun invoke(): ChatRoomTaskFragment {
        return createFragment()
    }

    fun createFragment(): ChatRoomTaskFragment {
        return ChatRoomTaskFragment()
    }

}
