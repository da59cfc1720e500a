/*
 * Collects a feedback text in a dialog and sends it to the server. init stores the Application;
 * open needs only the activity it is given.
 */
package com.draretec.voice.feedback.lib

import android.app.AlertDialog
import android.app.Application
import android.support.v4.app.FragmentActivity
import android.widget.EditText
import com.draretec.voice.baselib.util.ToastUtils2
import com.draretec.voice.network.base.BaseHttpLoader
import com.draretec.voice.network.service.AppApi

/**
 * The feedback module; its screen opens through the FeedBackService provider.
 */
object FeedbackSdk {

    /**
     * Only init can set it, and it stays null until init has run.
     */
    var application: Application? = null
        private set

    fun init(application: Application) {
        this.application = application
    }

    /** The feedback screen: a text to send, with where it was opened from (from). */
    fun open(activity: FragmentActivity, from: Int) {
        val input = EditText(activity)
        input.hint = "请描述您遇到的问题"
        AlertDialog.Builder(activity)
            .setTitle("意见反馈")
            .setView(input)
            .setNegativeButton("取消", null)
            .setPositiveButton("提交") { _, _ ->
                val content = input.text.toString().trim()
                // The text is trimmed first, so a text of only spaces counts as empty and nothing
                // is sent.
                if (content.isEmpty()) {
                    ToastUtils2.showToast("请输入反馈内容")
                } else {
                    // On success a thank-you toast appears; a failed request is ignored with no
                    // message.
                    BaseHttpLoader.observeSync(AppApi.apiService.feedback(content, from))
                        .subscribe({ ToastUtils2.showToast("感谢您的反馈") }, { })
                }
            }
            .show()
    }
}
