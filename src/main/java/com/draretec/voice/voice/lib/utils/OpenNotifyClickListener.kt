/*
 * Handles both buttons of a MyDressHomeDialog: the left one only closes it, the right one opens
 * notification settings first.
 */
package com.draretec.voice.voice.lib.utils

import android.content.Context
import android.view.View
import com.draretec.voice.mine.widget.MyDressHomeDialog
import kotlin.jvm.internal.Ref

class OpenNotifyClickListener(
    private val dialog: Ref.ObjectRef<MyDressHomeDialog>,
    private val context: Context
) :
    MyDressHomeDialog.Callback {

    override fun onLeftClick(view: View) {
        dialog.element.dismiss()
    }

    override fun onRightClick(view: View) {
        ApiErrorUtils.openNotifySettings(context)
        dialog.element.dismiss()
    }
}
