/*
 * Runs queued daily-task refreshes as JobIntentService work and announces each finished one over
 * EventBus.
 */
package com.draretec.voice.mine.service

import android.content.Context
import android.content.Intent
import android.support.v4.app.JobIntentService
import com.draretec.voice.baselib.bean.DailyTaskRefreshEvent
import com.draretec.voice.mine.utils.DailyTaskManager
import org.greenrobot.eventbus.EventBus

/**
 * Fetches today's task list off the main thread: each queued work item runs
 * DailyTaskManager.doRefreshDailyTask on this service's worker thread, where the request completes
 * before it returns, and then posts DailyTaskRefreshEvent so badges and task lists reread the list.
 * Needs a manifest entry with android:permission="android.permission.BIND_JOB_SERVICE".
 */
class DailyTaskRequestHandler : JobIntentService() {

    override fun onHandleWork(intent: Intent) {
        DailyTaskManager.doRefreshDailyTask()
        // Posted only after doRefreshDailyTask returns, so subscribers read the refreshed list; it
        // is posted from the worker thread.
        EventBus.getDefault().post(DailyTaskRefreshEvent())
    }

    companion object {
        /**
         * enqueueWork needs the same job id for every call on this class.
         */
        private const val JOB_ID = 0x7a5c

        /**
         * Queues one refresh; work is an Intent for this class.
         */
        fun startWork(context: Context, work: Intent) {
            // onHandleWork does not read the intent's contents.
            enqueueWork(context, DailyTaskRequestHandler::class.java, JOB_ID, work)
        }
    }
}
