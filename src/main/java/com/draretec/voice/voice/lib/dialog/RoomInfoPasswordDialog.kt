/*
 * Collects a four-character room password and reports it through Callback. The number input view
 * stores its text in password only when it signals completion. The commit button checks that
 * stored value and, when it is valid, hands it to the callback and dismisses. Every dismissal,
 * whether by commit, back key or outside touch, runs the dismiss listener. That listener may show
 * the notification prompt and then calls the cancel callback, so the cancel callback also fires
 * after a successful commit.
 */
package com.draretec.voice.voice.lib.dialog

import android.app.Activity
import android.support.v7.app.AppCompatDialog
import android.view.KeyEvent
import android.view.LayoutInflater
import android.widget.TextView
import com.draretec.voice.baselib.util.LogUtils2
import com.draretec.voice.baselib.util.ToastUtils2
import com.draretec.voice.voice.lib.R
import com.draretec.voice.voice.lib.utils.ApiErrorUtils
import com.draretec.voice.voice.lib.widget.NumberInputView

class RoomInfoPasswordDialog(private val context: Activity) : AppCompatDialog(context) {

    private var mCallback: RoomInfoPasswordDialog.Callback? = null
    private var mOnCanceCallback: RoomInfoPasswordDialog.onCanceCallback? = null
    private lateinit var main_niv: NumberInputView

    private lateinit var password_tv_commit: TextView
    /**
     * This stays empty until the input view first reports completion.
     */
    private var password: String = ""

    init {
        this.initView()
    }

    /**
     * 设置密码
     */
    private fun initView() {
        val view = LayoutInflater.from(context).inflate(R.layout.layout_room_password, null)
        password_tv_commit = view.findViewById(R.id.password_tv_commit)
        main_niv = view.findViewById(R.id.main_niv)
        main_niv.setInputCompleteListener(object : NumberInputView.InputCompleteListener {
            override fun onInputComplete(content: String) {
                this@RoomInfoPasswordDialog.password = content
            }
        })
        password_tv_commit.setOnClickListener {
            // Any length other than exactly four shows the hint and leaves the dialog open.
            if(password.isEmpty() || password.length != 4){
                ToastUtils2.show(context.getText(R.string.room_password_hint))
                return@setOnClickListener
            }
            // With no callback registered, the password is dropped, but the dialog still closes.
            mCallback?.onSetPasswordListener(password)
            dismiss()

        }
        setOnDismissListener {
            LogUtils2.e("RoomInfoPasswordDialog", "dissmiss")
            // Here the prompt is shown only when needShow allows it, unlike in show(), which skips
            // that check.
            if (ApiErrorUtils.OpenNotifyClickListener.needShow(context)) {
                ApiErrorUtils.OpenNotifyClickListener.show(context)
            }
            mOnCanceCallback?.onCanceCallback()
        }
        setOnKeyListener { dialog, keyCode, event ->
            var result = false
            // The back key is consumed and cancels the dialog, and the cancel also ends in the
            // dismiss listener above.
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                LogUtils2.e("RoomInfoPasswordDialog", "OnKeyListener:KEYCODE_BACK")
                cancel()
                result = true
            }
            result
        }
        setContentView(view)
        setCanceledOnTouchOutside(true)
    }

    fun setCallback(callback: Callback) {
        this.mCallback = callback
    }

    fun setOnCancleCallback(callback: onCanceCallback) {
        this.mOnCanceCallback = callback
    }

    interface Callback {
        fun onSetPasswordListener(password:String)
    }

    interface onCanceCallback {
        fun onCanceCallback()
    }

    override fun show() {
        super.show()
        // This runs after every show with no needShow check.
        ApiErrorUtils.OpenNotifyClickListener.show(context)
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        return super.dispatchKeyEvent(event)
    }
}
