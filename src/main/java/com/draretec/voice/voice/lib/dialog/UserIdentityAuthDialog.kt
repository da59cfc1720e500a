/*
 * Builds a modal prompt whose title text and two button actions depend on the level, and reports
 * the user's choice through an optional Callback. Each button runs one callback and then cancel(),
 * which in Android's Dialog ends in dismiss(), so onCancel always follows the button's own
 * callback.
 */
package com.draretec.voice.voice.lib.dialog

import android.content.Context
import android.support.v7.app.AppCompatDialog
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import com.draretec.voice.voice.lib.R

/**
 *  realname level :
 *    0 -> 没有进行实名认证
 *    1 -> 已经进行初级认证
 *
 * */
class UserIdentityAuthDialog(private val mContext: Context, private val level: Int) : AppCompatDialog(mContext) {

    /**
     * Read only when a button is clicked, so setting it after construction still takes effect;
     * while it is null, the buttons just close the dialog.
     */
    private var mCallback: Callback? = null

    private lateinit var mDialogTitle: TextView
    private lateinit var mAboveBtn: TextView
    private lateinit var mBelowBtn: TextView

    init {
        // Runs in the constructor, so the views and listeners exist before show() is called.
        initView()
    }

    fun setCallback(callback: Callback) {
        this.mCallback = callback
    }


    private fun initView() {
        val view = LayoutInflater.from(mContext).inflate(R.layout.layout_user_identity_auth_dialog, null)
        mDialogTitle = view.findViewById(R.id.layout_user_identity_auth_dialog_title)
        mAboveBtn = view.findViewById(R.id.layout_user_auth_dialog_btn_above)
        mBelowBtn = view.findViewById(R.id.layout_user_auth_dialog_btn_below)
        // Only 0 gets this layout; 1 and any other value take the else branch.
        if (level == 0) {
            val text = StringBuilder()
                    .append(mContext.getText(R.string.user_identity_auth_title).toString())
                    .append("\n")
                    .append(mContext.getText(R.string.user_identity_auth_high_level_remark).toString())
                    .toString()
            mDialogTitle.text = text
            mAboveBtn.text = "不认证，进入青少年模式 >"
            // Here the upper button proceeds without verifying and the lower one leads to
            // verification; in the else branch the two buttons swap these roles.
            mAboveBtn.setOnClickListener {
                mCallback?.onClickNext()
                cancel()
            }
            mBelowBtn.text = "去认证"
            mBelowBtn.setOnClickListener {
                mCallback?.onDismiss()
                cancel()
            }
        } else {
            val text = StringBuilder()
                    .append(mContext.getText(R.string.user_identity_auth_title).toString())
                    .append("\n")
                    .append(mContext.getText(R.string.user_identity_auth_low_level_remark).toString())
                    .toString()
            mDialogTitle.text = text
            mAboveBtn.text = "去认证 >"
            mAboveBtn.setOnClickListener {
                mCallback?.onDismiss()
                cancel()
            }
            mBelowBtn.text = "我知道了"
            mBelowBtn.setOnClickListener {
                mCallback?.onClickNext()
                cancel()
            }
        }
        setContentView(view)
        // Taps outside are ignored, but the back key can still cancel, which also reaches
        // dismiss() and onCancel.
        setCanceledOnTouchOutside(false)
    }

    override fun dismiss() {
        // Fires before the window closes on every path that ends in dismiss(): a button, the back
        // key, or a direct call.
        mCallback?.onCancel()
        super.dismiss()
    }


    interface Callback {
        fun onDismiss()
        fun onClickNext()
        fun onCancel()
    }
}
