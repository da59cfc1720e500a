/*
 * Creates a new ChatRoomLoginReChargeFragment by direct construction each time it is invoked, with
 * no routing.
 */
package com.draretec.voice.voice.lib.ui.fragment

internal object LoginReChargeFragmentSupplier : () -> ChatRoomLoginReChargeFragment {
    override fun invoke(): ChatRoomLoginReChargeFragment {
        return createFragment()
    }

    fun createFragment(): ChatRoomLoginReChargeFragment {
        return ChatRoomLoginReChargeFragment()
    }

}
