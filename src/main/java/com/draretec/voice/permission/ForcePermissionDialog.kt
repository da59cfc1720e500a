/*
 * Shows a dialog that the back key and outside touches cannot close, sized to three quarters of
 * the screen width with wrapped height. Tapping the next button dismisses the dialog first and
 * then forwards the click to the listener stored by setNextListener. The listener field is read at
 * click time, so it may be set before or after the dialog has been created.
 */
package com.draretec.voice.permission

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.View
import android.view.WindowManager
import android.widget.TextView

internal class ForcePermissionDialog(context: Context) : Dialog(context, R.style.rp_permissionDialogStyle) {

    private var nextListener: View.OnClickListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.rp_dialog_force_permission)

        setCanceledOnTouchOutside(false)
        setCancelable(false)
        val dialogWindow = window
        if (dialogWindow != null) {
            val lp = dialogWindow.attributes

            // 获取屏幕大小
            val dm = DisplayMetrics()
            val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            wm.defaultDisplay.getMetrics(dm)
            // Integer division runs before the multiplication, so a 1080-pixel-wide screen gives
            // 1080 / 4 = 270, then 270 * 3 = 810 pixels.
            lp.width = dm.widthPixels / 4 * 3
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT
            // 设置窗口大小
            dialogWindow.attributes = lp
        }
        val next = findViewById<TextView>(R.id.dialog_next) //下一步
        // The click handler checks nextListener when tapped rather than when wired, so a listener
        // set after onCreate is still called.
        next!!.setOnClickListener { view ->
            dismiss()
            if (nextListener != null) {
                nextListener!!.onClick(view)
            }
        }
    }

    fun setNextListener(listener: View.OnClickListener) {
        this.nextListener = listener
        // Until the layout is inflated in onCreate, the lookup finds no button, and only the field
        // is stored; onCreate then wires the button to use it.
        if (findViewById<TextView>(R.id.dialog_next) != null) {
            val next = findViewById<TextView>(R.id.dialog_next)
            next!!.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    dismiss()
                    if (nextListener != null) {
                        nextListener!!.onClick(view)
                    }
                }
            })
        }
    }
}
