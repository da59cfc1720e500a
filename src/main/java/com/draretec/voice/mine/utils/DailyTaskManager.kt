/*
 * Keeps today's task list in memory, always seeded with a locally built sign-in entry followed by
 * whatever the server returns, and works out the next local midnight after each fetch. refresh
 * registers a clock receiver once, guarded by watchingTime, and then starts a fetch through
 * DailyTaskRequestHandler. The receiver starts another fetch whenever the clock reaches or passes
 * nextDayStart. Claiming a prize or reporting a task also starts a fetch on success. destroy
 * unregisters the receiver, resets the guard and empties the list.
 */
package com.draretec.voice.mine.utils

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.util.Log
import com.draretec.voice.baselib.BaseApplication
import com.draretec.voice.baselib.base.BaseView
import com.draretec.voice.baselib.bean.TaskBean
import com.draretec.voice.baselib.util.LogUtils2
import com.draretec.voice.mine.bean.TasksResult
import com.draretec.voice.mine.service.DailyTaskRequestHandler
import com.draretec.voice.mine.widget.TaskPrizeGotDialog
import com.draretec.voice.network.base.BaseHttpLoader
import com.draretec.voice.network.result.HttpResponse
import com.draretec.voice.voice.lib.api.impl.MineServiceImpl
import io.reactivex.Observable
import java.util.Calendar

object DailyTaskManager {

    /**
     * This one list is emptied and refilled in place, so the List handed out by getTodayTaskList
     * is the same object and shows later changes.
     */
    private var todayTaskList = mutableListOf<TaskBean>()

    /**
     * Starts at the moment the object is created, so until doRefreshDailyTask runs, the first tick
     * already counts as a new day and starts a fetch.
     */
    private var nextDayStart = Calendar.getInstance()

    /**
     * Android delivers ACTION_TIME_TICK once a minute and only to receivers registered at runtime,
     * which is why registration happens in startRefreshTask.
     */
    private val listenTimeFilter =  IntentFilter().apply {
        addAction(Intent.ACTION_TIME_TICK)
        addAction(Intent.ACTION_TIMEZONE_CHANGED)
        addAction(Intent.ACTION_TIME_CHANGED)
    }

    fun getTodayTaskList():List<TaskBean> = todayTaskList

    fun getPrizeTaskCount():Int = todayTaskList.count {
        it.status == 2
    }


    private val timeChangeReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                Intent.ACTION_TIME_TICK -> {
                    val nowCal = Calendar.getInstance()
                    Log.d("dailyTask","from tick listener now:" + nowCal.time)
                    Log.d("dailyTask","from tick listener nextDayStartTime is:" + nextDayStart.time)
                    // Nothing here moves nextDayStart forward, so every minute's tick keeps
                    // calling requestDailyTask until doRefreshDailyTask sets a new midnight.
                    if(nowCal.after(nextDayStart) || nowCal.compareTo(nextDayStart) == 0){
                        Log.d("dailyTask","from tick listener ,new day come,request dailytask")
                        requestDailyTask()
                    }
                }

                // A manual clock or time zone change does not recompute nextDayStart. If the clock
                // is set back, the old midnight target stays in place.
                Intent.ACTION_TIME_CHANGED,
                Intent.ACTION_TIMEZONE_CHANGED -> {
                    val nowCal = Calendar.getInstance()
                    Log.d("dailyTask","time set listener now :" + nowCal.time)
                    Log.d("dailyTask","time set listener nextDayStart:" + nextDayStart.time)
                    if(nowCal.after(nextDayStart) || nowCal.compareTo(nextDayStart) == 0){
                        Log.d("dailyTask","manually set time to more than one day,request dailytask")
                        requestDailyTask()
                    }
                }

            }
        }

    }


    fun init() {
        LogUtils2.debug("dailyTask", "init")
    }

    private var watchingTime = false

    /**
     * Called when the app opens: fetches today's tasks and watches the clock for the next midnight
     * (the receiver is registered once however often this runs).
     */
    fun refresh() {
        // Without this guard a second refresh would register the same receiver again. destroy
        // clears the flag so the next refresh registers it anew.
        if (!watchingTime) {
            startRefreshTask()
            watchingTime = true
        }
        requestDailyTask()
    }

    /**
     * Called when the app closes: stops the clock watch and forgets the tasks.
     */
    fun destroy() {
        stopRefreshTask()
        watchingTime = false
        todayTaskList.clear()
    }

    private fun startRefreshTask() {
        LogUtils2.debug("dailyTask", "register timechange listener")
        BaseApplication.INSTANCE.registerReceiver(timeChangeReceiver, listenTimeFilter)
    }

    /**
     * unregisterReceiver throws when the receiver is not registered, and that is caught and
     * logged. Calling this directly leaves watchingTime true, so a later refresh will not register
     * the receiver again.
     */
    fun stopRefreshTask() {
        LogUtils2.debug("dailyTask", "cancel timechange listener")
        try {
            BaseApplication.INSTANCE.unregisterReceiver(timeChangeReceiver)
        } catch (e: Exception) {
            LogUtils2.error("dailyTask", e.localizedMessage)
        }
    }


    private fun createSignTask(): TaskBean = TaskBean(
        title =  "签到任务",
        showAmount = true
    )

    fun syncGetDailyTaskList(): Observable<HttpResponse<TasksResult>> = BaseHttpLoader.observeThread(
        MineServiceImpl.getDailyTasks()
    )



    fun doRefreshDailyTask() {
        LogUtils2.debug("dailyTask", " DailyTaskRequestHandler sync fetch new DailyTask")
        // The list is reset to just the sign entry before the request. Until a successful response
        // adds the server tasks, readers and the log below see only that entry.
        todayTaskList.clear()
        todayTaskList.add(createSignTask())
        syncGetDailyTaskList().subscribe({
            if(it.isSuccess()){
                // The server tasks are appended only if isSuccess is true and both data and list
                // are non-null. Otherwise the list holds only the sign entry.
                it.data?.list?.let { list ->
                    todayTaskList.addAll(list)
                }
            }
        }, {
            LogUtils2.error( "refresh task error error:${it.localizedMessage}")
        })
        LogUtils2.debug("dailyTask", " DailyTaskRequestHandler sync fetch new DailyTask success:${getTodayTaskList()}")

        //set default nextDayStartCal
        nextDayStart = Calendar.getInstance()
        // Example: at 21:30 on day D, adding 24 hours gives 21:30 on D+1, and zeroing hour, minute
        // and second gives 00:00:00 on D+1. Milliseconds are left as they were, for example .437,
        // so a tick at 00:00:00.05 is not after the target and the check passes on the following
        // tick.
        nextDayStart.add(Calendar.HOUR_OF_DAY,24)
        nextDayStart.set(Calendar.HOUR_OF_DAY,0)
        nextDayStart.set(Calendar.MINUTE,0)
        nextDayStart.set(Calendar.SECOND,0)

        Log.d("dailyTask","already requested today's task list,nextDayStartTime:" + nextDayStart.time)
    }




    fun requestDailyTask() {
        LogUtils2.debug("dailyTask", " call DailyTaskRequestHandler update")
        // This builds an explicit Intent for DailyTaskRequestHandler and hands the fetch to it; no
        // fetch happens here.
        DailyTaskRequestHandler.startWork(
            BaseApplication.INSTANCE,
            Intent(BaseApplication.INSTANCE, DailyTaskRequestHandler::class.java)
        )
    }

    /**
     * context must implement BaseView or the cast throws, and bindAutoDispose ties the
     * subscription to it. The success dialog needs code 0 and non-null data. Code 0 with null data
     * shows no dialog, and any other code or an error shows the failure dialog.
     */
    fun requestTaskPrize(context: Context, task: TaskBean) {
        LogUtils2.debug("dailyTask", "request prize for task:$task")
        BaseHttpLoader.observeSync(
            MineServiceImpl.getReward(task.id)
        )
            .`as`((context as BaseView).bindAutoDispose<HttpResponse<String>>())
            .subscribe({
                LogUtils2.debug("$it")
                if (it.code == 0) {
                    if(null != it.data){
                        requestDailyTask()
                        TaskPrizeGotDialog(true, context){}.showDialog()
                    }
                } else {
                    TaskPrizeGotDialog(false, context).showDialog()
                }
            }, {
                LogUtils2.debug("$it")
                TaskPrizeGotDialog(false, context).showDialog()
            })
    }

    /**
     * Any taskType outside 1 to 5 returns without a request or a log line.
     */
    fun reportTask(taskType: Int, giftId: Int, giftNum: Int, anchorID: Int) {
        // only task types 1 to 5 are reported
        if (taskType == 1 ||
            taskType == 2 ||
            taskType == 3 ||
            taskType == 4 ||
            taskType == 5
        ) {
            // This subscription is bound to no lifecycle. On success it starts a new task fetch,
            // and on failure it only logs.
            BaseHttpLoader.observeSync(
                MineServiceImpl.reportTask(
                    taskType,
                    giftId,
                    giftNum,
                    anchorID
                )
            )
                .subscribe({
                    LogUtils2.debug(
                        "dailyTask", "report taskType:$taskType" +
                                " ,giftId:$giftId" +
                                " ,giftNum : $giftNum" +
                                " report success，" +
                                " anchorID: $anchorID")
                    requestDailyTask()
                }, {
                    LogUtils2.debug(
                        "dailyTask", "taskType:$taskType" +
                                " ,giftId:$giftId" +
                                " ,giftNum : $giftNum" +
                                " report fail :${it.localizedMessage}")
                })
        }
    }


}
