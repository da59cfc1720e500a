/*
 * Shows the daily task list inside a chat room as a fragment that hides itself when its background
 * or back arrow is tapped. On view creation it sets up the refresh layout and list, registers for
 * EventBus, and asks the task service at the "/mine/DailyTaskManager" route to refresh. Refreshed
 * data is not returned by that call; a daily-task notify event arrives on the main thread instead,
 * and showTaskList then reads the list from the same service. Item clicks send sign tasks to the
 * sign screen and status 2 tasks back to the service.
 */
package com.draretec.voice.voice.lib.ui.fragment

import android.app.Activity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.alibaba.android.arouter.launcher.ARouter
import com.draretec.voice.baselib.base.BaseFragment
import com.draretec.voice.baselib.bean.EventMessage
import com.draretec.voice.baselib.bean.TaskBean
import com.draretec.voice.baselib.constants.EventCodes
import com.draretec.voice.baselib.provider.route.IDailyTaskService
import com.draretec.voice.baselib.util.CommonUtil
import com.draretec.voice.baselib.util.EventBusHelper
import com.draretec.voice.baselib.util.LogUtils2
import com.draretec.voice.common.widget.ClassicsHeader
import com.draretec.voice.common.widget.TaskAdapter
import com.draretec.voice.hdhzlib.HdhzUtils
import com.draretec.voice.voice.lib.R
import kotlinx.android.synthetic.main.fragment_chatroom_task.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ChatRoomTaskFragment : BaseFragment() {
    override fun provideLayout(): Int {
        return R.layout.fragment_chatroom_task
    }
    private val roomRefreshLayout by lazy { room_refreshLayout }
    private val taskLayoutRoot: View by lazy{
        task_pop_root
    }
    override fun initView(rootView: View) {
        initList()
        // Registration here is paired with unregistering in onDestroyView, so events reach this
        // fragment only while its view exists.
        EventBusHelper.register(this)

        LogUtils2.debug("dailyTask"," task activity init,refresh ")
        requestTaskList()

        taskLayoutRoot.setOnClickListener {
            // The fragment is hidden, not removed, so its view and its EventBus registration stay
            // alive.
            fragmentManager?.beginTransaction()?.hide(this)?.commit()
        }

        back_arrow.setOnClickListener {
            fragmentManager?.beginTransaction()?.hide(this)?.commit()
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBusHelper.unRegister(this)
    }

    private fun requestTaskList(){
        val taskService:IDailyTaskService = ARouter.getInstance().build("/mine/DailyTaskManager").navigation() as IDailyTaskService
        // This only starts a refresh; the list itself is read later in showTaskList when the
        // notify event comes in.
        taskService.refreshTaskList()
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(eventMessage: EventMessage){
        // Event types other than the daily-task notify are ignored.
        if(eventMessage.type == EventCodes.getDailyTaskNotify()){

            LogUtils2.debug("dailyTask"," task activity receive new dailytask data notify,refresh ")
            showTaskList()

        }
    }



    private fun initList(){
        roomRefreshLayout.setRefreshHeader(ClassicsHeader(context!!))
        roomRefreshLayout.setHeaderHeight(60F)
        // Pull-to-refresh only starts the service request; the header stops spinning in
        // showTaskList, so it keeps refreshing until a notify event arrives.
        roomRefreshLayout.setOnRefreshListener {
            requestTaskList()
        }
        list.layoutManager = LinearLayoutManager(context).apply { orientation = RecyclerView.VERTICAL}
        list.addItemDecoration(CommonUtil.getRecyclerViewDivider(context!!, R.drawable.im_divider_08000000_line));
        list
            .adapter = TaskAdapter(emptyList<TaskBean>()).apply {
            setOnItemChildClickListener { adapter, view, position ->
                val taskInfo = adapter.data[position] as TaskBean
                LogUtils2.debug("dailyTask", "taskadapter click task:$taskInfo")
                // Sign tasks open the sign flow whatever their status; a non-sign task whose
                // status is not 2 does nothing on click.
                if(taskInfo.isSign){
                    HdhzUtils.goSign(context as Activity, true)
                }else{
                    //状态为2的任务交给任务服务处理
                    if(taskInfo.status == 2){
                        val taskService:IDailyTaskService = ARouter.getInstance().build("/mine/DailyTaskManager").navigation() as IDailyTaskService
                        taskService.handleTaskClick(context!!,taskInfo)
                    }
                }
            }
        }
    }

    private fun showTaskList(){
        val taskList =( ARouter.getInstance().build("/mine/DailyTaskManager").navigation() as IDailyTaskService).getTaskList()
        // For an empty list the adapter keeps its previous data, which is only hidden behind
        // empty_view.
        if (taskList.isNotEmpty()) {
            (list.adapter as TaskAdapter).setNewData(taskList)
            list.visibility = View.VISIBLE
            empty_view.visibility = View.GONE
        }else{
            empty_view.visibility = View.VISIBLE
            list.visibility = View.GONE
        }
        // This runs in both branches, so a pull-to-refresh ends whether or not tasks came back.
        roomRefreshLayout?.finishRefresh()
    }
}
