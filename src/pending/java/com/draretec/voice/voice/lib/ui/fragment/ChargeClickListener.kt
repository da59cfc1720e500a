/*
 * Click handler that opens the charge screen for the fragment's room, using the dialog's context
 * and passing true as the flag.
 */
package com.draretec.voice.voice.lib.ui.fragment

import android.view.View
import com.draretec.voice.baselib.util.AppUtil
import com.draretec.voice.baselib.util.DialogManage

class ChargeClickListener(
    private val dialog: DialogManage,
    private val fragment: ChatRoomFragment
) : View.OnClickListener {

    override fun onClick(v: View?) {
        AppUtil.goChargeActivity(dialog.context, fragment.getRoomId(), true)
    }
}
