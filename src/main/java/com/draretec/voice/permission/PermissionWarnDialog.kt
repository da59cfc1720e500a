/*
 * Shows a warning dialog, three quarters of the screen wide, whose text comes from HintConfig for
 * the given permissions. Its cancel and next buttons each dismiss it before calling their stored
 * listener. The setters may run before or after onCreate: each stores its value in a field, and
 * onCreate applies those fields once the layout is set.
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

internal class PermissionWarnDialog(context: Context) : Dialog(context, R.style.rp_permissionDialogStyle) {

    private var nextListener: View.OnClickListener? = null
    private var cancelListener: View.OnClickListener? = null
    private var noPermissionTips: String? = null

    fun setCancelListener(listener: View.OnClickListener) {
        cancelListener = listener
        // Before onCreate sets the layout, this lookup yields null, so nothing is attached here
        // and onCreate attaches the handler from the stored field.
        findViewById<TextView>(R.id.dialog_cancel)?.setOnClickListener { v ->
            dismiss()
            cancelListener?.onClick(v)
        }
    }

    fun setNextListener(listener: View.OnClickListener) {
        nextListener = listener
        findViewById<TextView>(R.id.dialog_next)?.setOnClickListener { v ->
            dismiss()
            nextListener?.onClick(v)
        }
    }

    fun setPermission(vararg permission: String) {
        noPermissionTips = HintConfig.getWarn(context, *permission)
        // Html.fromHtml renders any markup in the hint text rather than showing it literally.
        findViewById<TextView>(R.id.dialog_desc)?.text = Html.fromHtml(noPermissionTips)
    }

    fun setPermission(permission: List<String>) {
        noPermissionTips = HintConfig.getWarn(context, permission)
        findViewById<TextView>(R.id.dialog_desc)?.text = Html.fromHtml(noPermissionTips)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.rp_dialog_permission_warn)
        setCanceledOnTouchOutside(false)
        // With both flags off, back presses and outside touches leave the dialog open, so only the
        // two buttons close it.
        setCancelable(false)
        val window = window
        if (window != null) {
            val p = window.attributes
            val dm = DisplayMetrics()
            val systemService = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val display = systemService.defaultDisplay
            display.getMetrics(dm)
            // Integer division runs first, so a screen 1080 px wide gives 1080 / 4 * 3 = 810 px.
            p.width = dm.widthPixels / 4 * 3
            p.height = WindowManager.LayoutParams.WRAP_CONTENT
            window.attributes = p
        }

        // Skipped when no setPermission call came first, which leaves the layout's own text in
        // place.
        if (!TextUtils.isEmpty(noPermissionTips)) {
            findViewById<TextView>(R.id.dialog_desc)?.text = Html.fromHtml(noPermissionTips)
        }

        findViewById<TextView>(R.id.dialog_cancel)?.setOnClickListener { v ->
            dismiss()
            cancelListener?.onClick(v)
        }

        findViewById<TextView>(R.id.dialog_next)?.setOnClickListener { v ->
            dismiss()
            nextListener?.onClick(v)
        }
    }
}
