/*
 * Runs a translucent two-button message dialog. The caller sets the texts and colours, may hide
 * the right button, and registers a Callback. Neither button dismisses the dialog, so the callback
 * decides what happens and when it closes.
 */
package com.draretec.voice.mine.widget

import android.content.Context
import android.support.v7.app.AppCompatDialog
import android.view.View
import android.widget.TextView
import com.draretec.voice.mine.R

/** The dress-prop screen's dialog: a message with a left and a right button. */
class MyDressHomeDialog(context: Context) : AppCompatDialog(context, R.style.CommonTranslucentDialog) {

    interface Callback {
        fun onLeftClick(view: View)
        fun onRightClick(view: View)
    }

    /**
     * Stays null until setCallback, so button taps before then do nothing.
     */
    private var callback: Callback? = null
    private val messageView: TextView
    private val leftView: TextView
    private val rightView: TextView

    init {
        // The content is set inside init so the findViewById calls that follow can find the views;
        // a missing id would throw on the !!.
        setContentView(R.layout.mine_dialog_my_dress)
        messageView = findViewById(R.id.mydress_dialog_message)!!
        leftView = findViewById(R.id.mydress_dialog_left)!!
        rightView = findViewById(R.id.mydress_dialog_right)!!
        leftView.setOnClickListener { callback?.onLeftClick(it) }
        rightView.setOnClickListener { callback?.onRightClick(it) }
    }

    fun setMessage(message: String) { messageView.text = message }

    fun setLeftText(text: String) { leftView.text = text }

    fun setRightText(text: String) { rightView.text = text }

    /**
     * Takes a colour value, not a resource id.
     */
    fun setLeftColor(color: Int) = leftView.setTextColor(color)

    fun setRightColor(color: Int) = rightView.setTextColor(color)

    /**
     * Only the left button stays, and it fills the row however the layout arranges it.
     */
    fun hideRightButton() { rightView.visibility = View.GONE }

    fun setCallback(callback: Callback) { this.callback = callback }
}
