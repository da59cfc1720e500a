/*
 * Creates a new ChatRoomTaskFragment on each call, whether it is called directly or the object is
 * invoked as a function.
 */
package com.draretec.voice.voice.lib.ui.fragment

object TaskFragmentFactory : Function0<ChatRoomTaskFragment> {
    fun createFragment() = ChatRoomTaskFragment()

    override fun invoke() = createFragment()
}
