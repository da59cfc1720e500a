/*
 * On a tap, asks the presenter of the callback's fragment to confirm closing the room; does
 * nothing if getPresenter returns null.
 */
package com.draretec.voice.voice.lib.ui.fragment

import android.view.View

class CloseRoomClickListener(val callback: MoreBottomSheetCallback) : View.OnClickListener {
    override fun onClick(v: View?) {
        val presenter = ChatRoomSingleFragment.getPresenter(callback.fragment)
        presenter?.confirmCloseRoom()
    }
}
