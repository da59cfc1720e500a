/*
 * Takes the text typed into a single field and passes it as the uid argument of
 * Callback.onAddClick. The add button does not close the dialog, so the caller decides when to
 * dismiss it. The cancel button, the back key and an outside touch all cancel it.
 */
package com.draretec.voice.voice.lib.dialog

import android.app.Activity
import android.support.v7.app.AppCompatDialog
import android.view.KeyEvent
import android.view.LayoutInflater
import android.widget.EditText
import android.widget.TextView
import com.draretec.voice.baselib.util.LogUtils2
import com.draretec.voice.voice.lib.R

class RoomManagerDialog(private val context: Activity) : AppCompatDialog(context) {

    private var callback: Callback? = null

    private lateinit var mAddEditText: EditText
    private lateinit var mAdd: TextView
    private lateinit var mCancel: TextView

    init {
        this.initView()
    }

    private fun initView() {
        val view = LayoutInflater.from(context).inflate(R.layout.layout_roommanager_add, null)
        mAddEditText = view.findViewById(R.id.dialog_et_add)
        mAdd = view.findViewById(R.id.dialog_tv_add)
        mCancel = view.findViewById(R.id.dialog_tv_cancel)
        mCancel.setOnClickListener {
            cancel()
        }
        mAdd.setOnClickListener{
            // The text is passed without any check, even when it is empty. With no callback set,
            // the tap does nothing.
            callback?.onAddClick(mAddEditText.text.toString())
        }
        setOnKeyListener { dialog, keyCode, event ->
            var result = false
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                LogUtils2.e("RoomManagerDialog", "OnKeyListener:KEYCODE_BACK")
                // The back key is consumed here, so it only cancels the dialog and goes no
                // further.
                cancel()
                result = true
            }
            result
        }
        setContentView(view)
        setCanceledOnTouchOutside(true)
        // Focus goes to the field at construction so that typing can start as soon as the dialog
        // appears.
        mAddEditText.requestFocus()
    }

    override fun show() {
        super.show()
    }

    fun setCallback(callback: Callback) {
        this.callback = callback
    }

    interface Callback {
        fun onAddClick(uid : String)
    }

}
