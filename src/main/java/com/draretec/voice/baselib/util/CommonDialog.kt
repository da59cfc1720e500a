/*
 * Inflates one layout with a message and two buttons, and keeps for each button a listener and a
 * flag recording whether any setter touched it. The setters only store text, listeners and flags,
 * and return the dialog for chaining. show reads the flags to decide which buttons and which
 * divider are visible, so setters called after show change text but not visibility until the next
 * show. Left clicks cancel and right clicks dismiss, and only cancel reaches Callback.onCancel.
 */
package com.draretec.voice.baselib.util

import android.content.Context
import android.support.v7.app.AppCompatDialog
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.draretec.voice.baselib.R

/**
 * The app's two-button confirm dialog: a message, a left (cancel / negative) button and a right
 * (confirm / positive) button. The setters chain. Callers name the same parts in several ways
 * (setContent or setMessage, setCancel*, setNegative* or setLeft*, setConfirm*, setPositive* or
 * setRight*); each group sets the same part.
 *
 * A button is shown once its text or its listener has been set; with neither button set, the right
 * one shows "确定". A button click runs its listener (if any) and then closes the dialog. The left
 * button, back and an outside touch cancel it, which calls Callback.onCancel.
 */
class CommonDialog(context: Context) : AppCompatDialog(context) {

    private val mContentView: TextView
    private val mLeftView: TextView
    private val mRightView: TextView
    private val mDividerView: View

    private var mLeftListener: View.OnClickListener? = null
    private var mRightListener: View.OnClickListener? = null
    /**
     * Set to true by any text or listener setter for that side, even with a null argument; nothing
     * resets them.
     */
    private var mLeftSet = false
    private var mRightSet = false
    private var mCallback: Callback? = null

    init {
        val view = LayoutInflater.from(context).inflate(R.layout.base_dialog_common, null)
        mContentView = view.findViewById(R.id.base_dialog_common_content)
        mLeftView = view.findViewById(R.id.base_dialog_common_left)
        mRightView = view.findViewById(R.id.base_dialog_common_right)
        mDividerView = view.findViewById(R.id.base_dialog_common_divider)
        // The caller's listener runs before cancel, so it still sees the dialog showing. cancel
        // then triggers the cancel listener and Callback.onCancel.
        mLeftView.setOnClickListener {
            mLeftListener?.onClick(it)
            cancel()
        }
        // Uses dismiss rather than cancel, so a confirm never calls Callback.onCancel.
        mRightView.setOnClickListener {
            mRightListener?.onClick(it)
            dismiss()
        }
        setOnCancelListener { mCallback?.onCancel() }
        setContentView(view)
        // Outside touches cancel by default; setDialogCancelable(false) turns this off.
        setCanceledOnTouchOutside(true)
    }

    fun setCallback(callback: Callback?): CommonDialog {
        mCallback = callback
        return this
    }

    fun setMessage(message: CharSequence?): CommonDialog {
        mContentView.text = message
        return this
    }

    fun setContent(content: CharSequence?): CommonDialog = setMessage(content)

    /**
     * Horizontal margin of the message, in px.
     */
    fun setContentMargin(margin: Int): CommonDialog {
        (mContentView.layoutParams as? ViewGroup.MarginLayoutParams)?.let {
            it.leftMargin = margin
            it.rightMargin = margin
            // Reassigning the params requests a new layout, so the margins take effect. When the
            // params are not margin params, nothing changes.
            mContentView.layoutParams = it
        }
        return this
    }

    fun setLeftText(text: CharSequence?): CommonDialog {
        mLeftView.text = text
        // Even a null text counts as set, so the button becomes visible with empty text.
        mLeftSet = true
        return this
    }

    fun setLeftListener(listener: View.OnClickListener?): CommonDialog {
        mLeftListener = listener
        mLeftSet = true
        return this
    }

    fun setRightText(text: CharSequence?): CommonDialog {
        mRightView.text = text
        mRightSet = true
        return this
    }

    fun setRightListener(listener: View.OnClickListener?): CommonDialog {
        mRightListener = listener
        mRightSet = true
        return this
    }

    /**
     * Aliases for the left button. Every one funnels into setLeftText or setLeftListener and
     * returns the same dialog.
     */
    fun setLeftClick(listener: View.OnClickListener?) = setLeftListener(listener)
    fun setLeftClickListener(listener: View.OnClickListener?) = setLeftListener(listener)
    fun setCancelText(text: CharSequence?) = setLeftText(text)
    fun setCancelListener(listener: View.OnClickListener?) = setLeftListener(listener)
    fun setNegativeText(text: CharSequence?) = setLeftText(text)
    fun setNegativeListener(listener: View.OnClickListener?) = setLeftListener(listener)
    fun setNegativeClickListener(listener: View.OnClickListener?) = setLeftListener(listener)

    /**
     * Aliases for the right button, forwarding to setRightText or setRightListener.
     */
    fun setRightClick(listener: View.OnClickListener?) = setRightListener(listener)
    fun setRightClickListener(listener: View.OnClickListener?) = setRightListener(listener)
    fun setConfirmText(text: CharSequence?) = setRightText(text)
    fun setConfirmListener(listener: View.OnClickListener?) = setRightListener(listener)
    fun setConfirmClickListener(listener: View.OnClickListener?) = setRightListener(listener)
    fun setPositiveText(text: CharSequence?) = setRightText(text)
    fun setPositiveListener(listener: View.OnClickListener?) = setRightListener(listener)
    fun setPositiveClickListener(listener: View.OnClickListener?) = setRightListener(listener)

    /**
     * false keeps the dialog open on back and outside touches, so only a button closes it.
     */
    fun setDialogCancelable(cancelable: Boolean): CommonDialog {
        // Both calls are needed: setCancelable covers back, and setCanceledOnTouchOutside covers
        // outside touches.
        setCancelable(cancelable)
        setCanceledOnTouchOutside(cancelable)
        return this
    }

    override fun show() {
        // The right button shows when it was set or when the left was not. With nothing set, only
        // the right button shows. With only the left set, only the left shows. With both set, both
        // show, with the divider between them.
        val right = mRightSet || !mLeftSet
        mLeftView.visibility = if (mLeftSet) View.VISIBLE else View.GONE
        mRightView.visibility = if (right) View.VISIBLE else View.GONE
        mDividerView.visibility = if (mLeftSet && right) View.VISIBLE else View.GONE
        super.show()
    }

    interface Callback {
        /**
         * The dialog was closed by the left button, back or an outside touch.
         */
        fun onCancel()
    }
}
