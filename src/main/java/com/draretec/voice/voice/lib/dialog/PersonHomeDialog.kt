/*
 * A two-button confirm dialog. The constructor sets the layout and routes both buttons to whatever
 * Callback is set later, and the setters fill in the texts. The buttons never dismiss the dialog
 * themselves; the Callback has to do that.
 */
package com.draretec.voice.voice.lib.dialog

import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.TextView
import com.draretec.voice.voice.lib.R

/**
 * The profile page's confirm dialog (unfollow): a message with cancel and confirm; the callback
 * decides whether to dismiss.
 */
class PersonHomeDialog(context: Context) : Dialog(context) {

    interface Callback {
        fun onCancel(v: View)
        fun onConfirm(v: View)
    }

    private val messageView: TextView
    private val cancelView: TextView
    private val confirmView: TextView
    private var mCallback: Callback? = null

    init {
        setContentView(R.layout.dialog_person_home)
        messageView = findViewById(R.id.person_home_dialog_message)
        cancelView = findViewById(R.id.person_home_dialog_cancel)
        confirmView = findViewById(R.id.person_home_dialog_confirm)
        // With no callback set, the ?. skips the call, so taps do nothing until setCallback. A
        // later setCallback replaces the earlier callback.
        cancelView.setOnClickListener { mCallback?.onCancel(it) }
        confirmView.setOnClickListener { mCallback?.onConfirm(it) }
    }

    fun setMessage(message: String) {
        messageView.text = message
    }

    fun setCancelText(text: String) {
        cancelView.text = text
    }

    fun setConfirmText(text: String) {
        confirmView.text = text
    }

    fun setCallback(callback: Callback) {
        mCallback = callback
    }
}
