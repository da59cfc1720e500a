/*
 * Shows a modal consent dialog whose agreement text links to an in-app web page. Declining
 * finishes the host Activity, while agreeing saves the consent flag, calls the optional Callback
 * and dismisses. All views are wired once during construction.
 */
package com.draretec.voice.baselib.widget

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.support.v7.app.AppCompatDialog
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import com.draretec.voice.baselib.R
import com.draretec.voice.baselib.RouterHelper
import com.draretec.voice.baselib.provider.SPManager

class UserPrivacyAgreementDialog(private val mContext: Context)
    : AppCompatDialog(mContext){

    private var mCallback: Callback? = null

    init {
        initConstructor()
    }

    private fun initConstructor(){
        val contentView = LayoutInflater.from(mContext)
                .inflate(R.layout.layout_user_privacy_agreement_dialog, null)

        //用户协议
        val privacyProtocolView = contentView.findViewById<TextView>(R.id.privacy_protocol_content)
        // The text must contain 《 and 》, since both spans are placed from the first 《 and the last
        // 》.
        val privacyProtocolContent = mContext.resources.getString(R.string.user_privacy_protocol_content)
        val privacyProtocolLink  = SpannableString(privacyProtocolContent)
        // The click range skips the brackets: in 'a《bc》' it runs from 2 to 4, covering only 'bc'.
        privacyProtocolLink.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                RouterHelper.build("/base/SyWebActivity")
                        ?.withString("base_web_url", mContext.getString(R.string.url_user_privacy_agreement))
                        ?.withString("base_web_title", "用户隐私协议")
                        ?.navigation()
            }

            // Removes the default underline, so only the color span marks the link.
            override fun updateDrawState(ds: TextPaint) {
                ds.isUnderlineText = false
            }
        }, privacyProtocolContent.indexOf("《") + 1, privacyProtocolContent.lastIndexOf("》"), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        // The color range is one wider on each side, 1 to 5 in that example, so the brackets are
        // tinted too.
        privacyProtocolLink.setSpan(
                ForegroundColorSpan(Color.parseColor("#7B40FF")),
                privacyProtocolContent.indexOf("《"),
                privacyProtocolContent.lastIndexOf("》") + 1,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        privacyProtocolView.text = privacyProtocolLink
        // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpan.
        privacyProtocolView.movementMethod = LinkMovementMethod.getInstance()

        //不同意
        contentView.findViewById<View>(R.id.privacy_protocol_leftbutton)?.setOnClickListener( object : View.OnClickListener{
            // Assumes an Activity context; declining closes that Activity.
            override fun onClick(view: View){
                (mContext as Activity).finish()
            }
        })

        //同意
        contentView.findViewById<View>(R.id.privacy_protocol_rightbutton).setOnClickListener( object : View.OnClickListener{
            override fun onClick(view: View){
                // Consent is stored before onAgree runs.
                SPManager.setIsAgreePrivacy(true)
                if(mCallback != null){
                    mCallback?.onAgree()
                }
                dismiss()
            }
        })

        this.setContentView(contentView)
        setCanceledOnTouchOutside(false)
        // Back press and outside taps are blocked, so only the two buttons close the dialog.
        setCancelable(false)
    }

    /**
     * Returns this so the call can be chained with show().
     */
    fun setCallback(callback: Callback):UserPrivacyAgreementDialog{
        mCallback = callback
        return this
    }

    interface Callback{
        fun onAgree()
    }
}
