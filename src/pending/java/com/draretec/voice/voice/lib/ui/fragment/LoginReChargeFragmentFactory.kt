/*
 * Creates a new ChatRoomLoginReChargeFragment on each call, and invoking the object does the same.
 */
package com.draretec.voice.voice.lib.ui.fragment

object LoginReChargeFragmentFactory : Function0<ChatRoomLoginReChargeFragment> {
    fun createFragment() = ChatRoomLoginReChargeFragment()

    override fun invoke() = createFragment()
}
