package com.draretec.video.lib.ui.fragment

import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import com.alibaba.android.arouter.launcher.ARouter
import com.draretec.video.lib.R
import com.draretec.video.lib.bean.LocalImgTextBean
import com.draretec.video.lib.ui.adapter.ImgTextGridAdapter
import com.draretec.video.lib.utils.SpaceItemDecoration
import com.draretec.video.lib.utils.VideoUtils
import com.draretec.voice.baselib.base.BaseFragment
import com.draretec.voice.baselib.bean.DailyTaskRefreshEvent
import com.draretec.voice.baselib.bean.EventMessage
import com.draretec.voice.baselib.bean.LevelUpgradeEvent
import com.draretec.voice.baselib.provider.SPManager
import com.draretec.voice.baselib.provider.route.IDailyTaskService
import com.draretec.voice.baselib.util.DensityUtils
import com.draretec.voice.baselib.util.EventBusHelper
import com.draretec.voice.baselib.util.LogUtils2
import com.draretec.voice.baselib.util.ToastUtils2
import com.draretec.voice.network.base.BaseHttpLoader
import com.draretec.voice.network.service.ApiEndpoints
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Callback receives the id of any tapped grid item (tool or config); the host decides what each id
 * does, while this fragment only updates its own icons for a few ids.
 */
class SyVideoControllerPlusFragment : BaseFragment() {

    interface Callback {
        fun onItemClick(type: Int)
    }

    private var mCallback: Callback? = null
    /**
     * Mirrors the server's "toplist_invisible" state: true means the user is currently hidden from
     * the list; changeTopList is the only place that sets it.
     */
    private var currentFakerEnable: Boolean = false

    /**
     * Views are looked up lazily from view!!, so these must first be touched only after the view
     * exists, as initView does.
     */
    private val mContainerLayout: View by lazy {
        view!!.findViewById<View>(R.id.plus_layout_container)
    }
    private val mLayoutRoot: LinearLayout by lazy {
        view!!.findViewById<LinearLayout>(R.id.plus_layout_root)
    }

    private val mLivingVideoRv: RecyclerView by lazy {
        view!!.findViewById<RecyclerView>(R.id.living_video_tool_rv)
    }

    private val mRoomConfigRv: RecyclerView by lazy {
        view!!.findViewById<RecyclerView>(R.id.living_room_config_rv)
    }

    /**
     * Id 10 is the key refreshTaskRedNotice searches for when swapping this icon's drawable.
     */
    private val taskIcon = LocalImgTextBean(R.drawable.icon_task_videoroom, "每日任务", 10)

    /**
     * The third constructor argument is the id passed to Callback; the gift-animation item also
     * takes its status and alternate drawable from the stored SPManager flag when the fragment is
     * created.
     */
    var toolsList = mutableListOf(
        LocalImgTextBean(R.drawable.icon_video_controller_flip, "翻转", 4),
        LocalImgTextBean(R.drawable.icon_video_controller_clean, "清屏", 3),
        LocalImgTextBean(R.drawable.icon_video_controller_mirror, "镜像", 5, VideoUtils.isMirrorEnabled()),
        LocalImgTextBean(R.drawable.icon_video_controller_big_mode, "大字幕", 2),
        LocalImgTextBean(R.drawable.icon_video_controller_beauty, "美颜", 1),
        LocalImgTextBean(
            if (SPManager.isShowGiftAnimation()) R.drawable.icon_video_controller_show_gift else R.drawable.icon_video_controller_no_show_gift,
            if (SPManager.isShowGiftAnimation()) "关闭动效" else "开启动效",
            7, SPManager.isShowGiftAnimation(),
            if (SPManager.isShowGiftAnimation()) R.drawable.icon_video_controller_no_show_gift else R.drawable.icon_video_controller_show_gift
        )
    )

    init {
        // 房间管理项仅创建，未加入列表
        LocalImgTextBean(R.drawable.icon_video_controller_room_config, "房间管理", 6)
    }

    /**
     * The task icon is always present; when the red-pack switch is "1" the red-pack item (id 8) is
     * inserted at index 0, giving [red pack, task].
     */
    var configList = mutableListOf<LocalImgTextBean>(taskIcon).apply {
        if (SPManager.getRedPackSwitch() == "1") {
            add(0, LocalImgTextBean(R.drawable.icon_video_controller_send_red_pack, "发红包", 8))
        }
    }

    /**
     * Kept as one instance so onLevelChange can use contains() to avoid adding it twice.
     */
    private var fakerItem = LocalImgTextBean(
        R.drawable.icon_video_room_go_rank_faker_disable,
        "榜单隐身",
        9
    )

    /**
     * Each adapter holds the same list object, so adding to or editing toolsList/configList and
     * then notifying is enough to redraw the grid.
     */
    private var toolsAdapter = ImgTextGridAdapter(toolsList)

    private var configAdapter = ImgTextGridAdapter(configList)

    override fun provideLayout(): Int {
        return R.layout.fragment_sy_video_controller__plus
    }

    override fun initView(rootView: View) {


        // Registered here and unregistered in onDestroyView, so events are received only while the
        // view exists.
        EventBusHelper.register(this)

        mLivingVideoRv.layoutManager = GridLayoutManager(context, 4)
        mLivingVideoRv.addItemDecoration(SpaceItemDecoration())
        // The host callback runs first for every tap; afterwards ids 5, 7 and 9 also update local
        // state.
        toolsAdapter.setOnItemClickListener { adapter, view, position ->
            LogUtils2.d("$adapter   $view  $position")
            mCallback?.onItemClick(toolsList[position].id)
            if (toolsList[position].id == 5) {
                changeItemStatus(position)
            } else if (toolsList[position].id == 7) {
                toolsList[position].status = !toolsList[position].status
                toolsAdapter.notifyDataSetChanged()
            } else if (toolsList[position].id == 8) //跳出页面
            {
                fragmentManager?.beginTransaction()?.hide(this)?.commit()
            } else if (toolsList[position].id == 9)//房间排行榜隐身功能
            {
                // Sends the opposite of the current state, e.g. currentFakerEnable false sends
                // "1"; the icon only changes once the server call succeeds.
                updateProperty(if (currentFakerEnable) "0" else "1")
            }
        }
        mLivingVideoRv.adapter = toolsAdapter


        mRoomConfigRv.layoutManager = GridLayoutManager(context, 4)
        mRoomConfigRv.addItemDecoration(SpaceItemDecoration())
        configAdapter.setOnItemClickListener { adapter, view, position ->
            LogUtils2.d("$adapter   $view  $position")
            mCallback?.onItemClick(configList[position].id)
        }
        mRoomConfigRv.adapter = configAdapter

        initClickListener()

        // The invisibility item is offered only when the user's level reaches the threshold from
        // SPManager.getFakerList(); requestProperty then loads its real state.
        if (SPManager.getCurrentUserInfo() != null) {
            val user = SPManager.getCurrentUserInfo()!!
            //满足条件时，添加描述中的特效 即隐身功能。
            if (user.level >= SPManager.getFakerList()) {
                toolsList.add(fakerItem)
                requestProperty()
            }
        }
        // Asks the daily-task service to reload; the red dot itself is set in refreshTaskRedNotice
        // when a DailyTaskRefreshEvent arrives.
        val taskService =
            ARouter.getInstance().build("/mine/DailyTaskManager").navigation() as IDailyTaskService
        taskService.refreshTaskList()

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventMessage) {
        when (event) {
            is DailyTaskRefreshEvent -> {
                refreshTaskRedNotice()
            }
            else -> {
                //do nothing
            }
        }
    }

    private fun refreshTaskRedNotice() {
        val taskService =
            ARouter.getInstance().build("/mine/DailyTaskManager").navigation() as IDailyTaskService
        // Any task with status 2 switches the id-10 icon to the red-point drawable; otherwise it
        // goes back to the plain one. If id 10 is not in the list, nothing happens.
        if (taskService.getTaskList().count { it.status == 2 } > 0) {
            configList.find { it.id == 10 }?.run {
                drawableId = R.drawable.icon_task_video_red_point
                configAdapter.notifyDataSetChanged()
            }
        } else {
            configList.find { it.id == 10 }?.run {
                drawableId = R.drawable.icon_task_videoroom
                configAdapter.notifyDataSetChanged()
            }
        }
    }

    private fun changeItemStatus(position: Int) {
        // The message is picked from the status before it is toggled, so a currently enabled
        // mirror shows the "closed" text.
        var msg =
            if (toolsList[position].status) "镜像模式关闭，观众看到的画面和你是一样的" else "镜像模式开启，观众看到的画面和你是相反的"
        // Toast gravity is global; it is moved 143dp above the bottom for this message and reset
        // 2000 ms later by DelayedRunnable.
        ToastUtils2.setGravity(Gravity.BOTTOM, 0, DensityUtils.dp2px(143f))
        ToastUtils2.show(msg)
        mContainerLayout.postDelayed(DelayedRunnable, 2000)
        toolsList[position].status = !toolsList[position].status
        toolsAdapter.notifyItemChanged(position)
    }

    private object DelayedRunnable : Runnable {
        override fun run() {
            ToastUtils2.setGravity(-1, 0, 0)
        }

    }

    /**
     * An empty listener still consumes taps inside the container, so they do not reach the root's
     * hide listener below.
     */
    private object ContainerClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
        }
    }

    private fun initClickListener() {
        mContainerLayout.setOnClickListener(ContainerClickListener)
        // Tapping outside the container hides the fragment (hide, not remove), so its lists and
        // state are kept for the next show.
        mLayoutRoot.setOnClickListener {
            fragmentManager?.beginTransaction()?.hide(this)?.commit()
        }
    }

    private fun requestProperty() {
        BaseHttpLoader.observeSync(
            ApiEndpoints.userApi.getProperty("toplist_invisible")
        )
            .`as`(bindAutoDispose())
            .subscribe({
                LogUtils2.dTag("pang", "$it")
                // Only a returned value of 1 counts as hidden; a null data or any other value
                // shows the item as visible.
                changeTopList(it.data?.value == 1)
            }, {
                // Any request error is shown as the not-hidden state.
                changeTopList(false)
                LogUtils2.e(it)
            })
    }

    private fun changeTopList(isHidden: Boolean) {
        val drawableId = if (isHidden) R.drawable.icon_video_room_go_rank_faker_disable
        else R.drawable.icon_video_room_go_rank_faker_enable
        val title = if (isHidden) "榜单显示" else "榜单隐身"
        // If no item has id 9, position stays 0 and item 0 is refreshed.
        var position = 0
        toolsList.forEachIndexed { index, localImgTextBean ->
            if (localImgTextBean.id == 9) {
                localImgTextBean.drawableId = drawableId
                localImgTextBean.title = title
                position = index
            }
        }
        toolsAdapter.notifyItemChanged(position)
        currentFakerEnable = isHidden
    }

    private fun updateProperty(value: String) {
        BaseHttpLoader.observeSync(
            ApiEndpoints.userApi.setProperty(
                "toplist_invisible",
                value.toInt()
            )
        )
            .`as`(bindAutoDispose())
            .subscribe({
                LogUtils2.dTag("pang", "$it")
                if (it.isSuccess()) {
                    // The toast wording uses the state before the change: when currently hidden
                    // (true) it reports the "show" action; changeTopList then flips the state.
                    ToastUtils2.show("榜单${if (currentFakerEnable) "显示" else "隐身"} 成功")
                    changeTopList(!currentFakerEnable)
                } else {
                    // On failure the icon and currentFakerEnable stay as they were.
                    ToastUtils2.show("榜单${if (currentFakerEnable) "显示" else "隐身"} 失败")
                }
            }, {
                ToastUtils2.show("榜单${if (currentFakerEnable) "显示" else "隐身"} 失败")
                LogUtils2.e(it)
            })
    }


    /**
     * 等级升级后按需添加隐身功能
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLevelChange(levelUpgradeEvent: LevelUpgradeEvent) {
        // A level of 0 is ignored; otherwise the same threshold rule as in initView applies.
        if (levelUpgradeEvent.nowLevel != 0 && levelUpgradeEvent.nowLevel >= SPManager.getFakerList()) {
            if (!toolsList.contains(fakerItem)) {
                toolsList.add(fakerItem)
                // The item is appended, so its index is size - 1 right after add().
                toolsAdapter.notifyItemInserted(toolsList.size - 1)
                requestProperty()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBusHelper.unRegister(this)
    }

    /**
     * Until this is called, mCallback is null and taps only update local state.
     */
    fun setCallback(callback: Callback) {
        this.mCallback = callback
    }
}
