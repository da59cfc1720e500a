/*
 * Builds a bottom-sheet share dialog that shows only the WeChat, Moments and cancel rows. A tap on
 * a platform row passes that platform's ShareUtils key to the caller's callback. The constructor
 * stores the activity and then builds the view. Call setCallBack before the user taps, or platform
 * taps just close the sheet. Every click in onClick ends with dismiss.
 */
package com.draretec.voice.share.ui

import android.app.Activity
import android.support.design.widget.BottomSheetDialog
import android.view.LayoutInflater
import android.view.View

import com.draretec.voice.baselib.util.AppUtil
import com.draretec.voice.baselib.util.ToastUtils2
import com.draretec.voice.share.R
import com.draretec.voice.share.util.ShareUtils

class SharedDialog(context: Activity) : BottomSheetDialog(context, R.style.CommonTranslucentDialog), View.OnClickListener {

    private lateinit var shareWeChat: View
    private lateinit var shareWxCircle: View
    private lateinit var shareQQ: View
    private lateinit var shareQQZone: View
    private lateinit var shareSina: View
    private lateinit var shareCopyUrl: View
    private lateinit var actionCancelShare: View
    private var callBack: CallBack? = null
    /**
     * Assigned in init before initView, because the layout is inflated with this activity.
     */
    var context: Activity

    init {
        this.context = context
        initView() }

    /**
     * Returns this so it can be chained after the constructor. While no callback is set, platform
     * taps report nothing.
     */
    fun setCallBack(callBack: CallBack): SharedDialog {
        this.callBack = callBack
        return this
    }

    private fun initView() {
        val view = LayoutInflater.from(context).inflate(R.layout.share_dialog_share, null)


        shareWeChat = view.findViewById<View>(R.id.share_wechat)
        shareWxCircle = view.findViewById<View>(R.id.share_wxcircle)
        shareQQ = view.findViewById<View>(R.id.share_qq)
        shareQQZone = view.findViewById<View>(R.id.share_qzone)
        shareSina = view.findViewById<View>(R.id.share_sina)
        shareCopyUrl = view.findViewById<View>(R.id.share_copyurl)
        actionCancelShare = view.findViewById<View>(R.id.action_cancel_share)

        // These four rows are hidden but still get listeners below, so showing one again is enough
        // to make it work.
        shareQQ.setVisibility(View.GONE)
        shareQQZone.setVisibility(View.GONE)
        shareSina.setVisibility(View.GONE)
        shareCopyUrl.setVisibility(View.GONE)

        shareWeChat.setOnClickListener(this)
        shareWxCircle.setOnClickListener(this)
        shareQQ.setOnClickListener(this)
        shareQQZone.setOnClickListener(this)
        shareSina.setOnClickListener(this)
        shareCopyUrl.setOnClickListener(this)
        actionCancelShare.setOnClickListener(this)


        // The layout was inflated with a null parent, so its root layout_* attributes are not
        // applied.
        setContentView(view)
        // An outside touch cancels the dialog without going through onClick, so no toast or
        // callback follows.
        setCanceledOnTouchOutside(true)
    }

    /**
     * For example, a WeChat tap with a callback set calls onClick(ShareUtils.platform_weixin) and
     * then dismisses. Any other id that reaches here also ends in dismiss.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.share_wechat -> {
                if (callBack != null)
                    callBack!!.onClick(ShareUtils.platform_weixin)
            }
            R.id.share_wxcircle -> {
                if (callBack != null)
                    callBack!!.onClick(ShareUtils.platform_weixin_circle)
            }
            R.id.share_qq -> {
                if (callBack != null)
                    callBack!!.onClick(ShareUtils.platform_qq)
            }
            R.id.share_qzone -> {
                if (callBack != null)
                    callBack!!.onClick(ShareUtils.platform_qzone)
            }
            R.id.share_sina -> {
                if (callBack != null)
                    callBack!!.onClick(ShareUtils.platform_sina)
            }
            R.id.share_copyurl -> {
                // Copies a fixed download-page link and shows a confirmation. The callback is not
                // called.
                AppUtil.copyToClipBoard(getContext(), "http://h5.download.example/app/appdownload/download.html", "链接已复制到剪切板")
            }
            R.id.action_cancel_share -> {
                run {
                    ToastUtils2.showToast("您取消了分享")
                }
            }

        }
        dismiss()

    }

    /**
     * Receives the ShareUtils platform key of the row that was tapped, before the dialog
     * dismisses.
     */
    interface CallBack {
        fun onClick(platform: String)
    }

}
