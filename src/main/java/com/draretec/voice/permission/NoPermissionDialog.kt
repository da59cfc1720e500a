/*
 * A dialog that cannot be cancelled, which tells the user which permissions are missing and offers
 * a single next button. The message comes from HintConfig and is rendered as HTML. It can be set
 * before or after creation: the setters update the view when it is present, and onCreate applies
 * any stored text again. The next button dismisses the dialog and then calls the stored listener.
 */
package com.draretec.voice.permission

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.Html
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.View
import android.view.WindowManager
import android.widget.TextView

class NoPermissionDialog(context: Context) : Dialog(context, R.style.rp_permissionDialogStyle) {

    private var nextListener: View.OnClickListener? = null

    private var noPermissionTips: String? = null

    fun setNextListener(listener: View.OnClickListener) {
        nextListener = listener
        // The safe call skips wiring when the button is not there yet, so the listener is also
        // kept in nextListener and wired again in onCreate.
        findViewById<TextView>(R.id.dialog_next)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dismiss()

                nextListener?.onClick(v)
            }
        })
    }

    fun setPermission(vararg permission: String) {
        noPermissionTips = HintConfig.getNoPermission(context, *permission)
        findViewById<TextView>(R.id.dialog_desc)?.text = Html.fromHtml(noPermissionTips)
    }

    fun setPermission(permission: List<String>) {
        noPermissionTips = HintConfig.getNoPermission(context, permission)
        findViewById<TextView>(R.id.dialog_desc)?.text = Html.fromHtml(noPermissionTips)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.rp_dialog_no_permission)

        setCanceledOnTouchOutside(false)
        setCancelable(false)

        val window = window
        if (window != null) {

            val wlp = window.attributes
            val dm = DisplayMetrics()
            val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            windowManager.defaultDisplay.getMetrics(dm)
            // Width is three quarters of the screen width, with the integer division done first,
            // e.g. 1080 / 4 * 3 = 810.
            wlp.width = dm.widthPixels / 4 * 3
            wlp.height = WindowManager.LayoutParams.WRAP_CONTENT

            window.attributes = wlp
        }

        findViewById<TextView>(R.id.dialog_next)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dismiss()

                nextListener?.onClick(v)
            }
        })

        // Applies text stored by a setPermission call made before the layout existed.
        if (!TextUtils.isEmpty(noPermissionTips)) {
            findViewById<TextView>(R.id.dialog_desc)?.text = Html.fromHtml(noPermissionTips)
        }

    }
}
