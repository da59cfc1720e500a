/*
 * Handles a platform pick in the share dialog: it reports the daily share task through the routed
 * IDailyTaskService, then passes every stored share field on to ShareUtils.shareUrl.
 */
package com.draretec.voice.share.util

import android.app.Activity
import com.alibaba.android.arouter.launcher.ARouter
import com.draretec.voice.baselib.provider.route.IDailyTaskService
import com.draretec.voice.share.ui.SharedDialog

/**
 *  日常任务 分享
 * */
class ShareDialogCallback(private val activity: Activity, private val url:String, private val title:String, private val pic:String, private val desc:String, private val room:String,
                          private val callback: ShareUtils.SharedCallBack?, private val isVideoRoom:Boolean) : SharedDialog.CallBack {

    override fun onClick(platform: String) {
        val dailyTaskService = ARouter.getInstance().build("/mine/DailyTaskManager").navigation() as IDailyTaskService         //日常任务, 分享上报
        // Reported before sharing starts, so the task counts even when the share is later
        // cancelled, fails or returns early.
        dailyTaskService.reportTask(4, 0, 0, 0)
        ShareUtils.shareUrl(activity, platform,url, title, pic, desc, room, callback,isVideoRoom)
    }

}
