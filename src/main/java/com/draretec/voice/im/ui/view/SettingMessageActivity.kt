/*
 * Shows the user's system messages as a list and lets them open each message's link. initView
 * attaches the presenter, binds the adapter to the shared mMessageList and then starts the
 * presenter. The presenter answers through the SettingMessageContact.View callbacks: showMessage
 * or loadFinish show the content and mark messages as read, and the two error callbacks choose
 * between a full-page state and a toast. The adapter is built on the same mMessageList instance,
 * so the list must be changed in place, because assigning a new list would leave the adapter
 * showing the old one.
 */
package com.draretec.voice.im.ui.view

import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.LinearLayout

import com.alibaba.android.arouter.facade.annotation.Route
import com.chad.library.adapter.base.BaseQuickAdapter
import com.gyf.barlibrary.ImmersionBar
import com.draretec.voice.baselib.base.BaseMVPActivity
import com.draretec.voice.baselib.bean.EventMessage
import com.draretec.voice.baselib.bean.SystemMessage
import com.draretec.voice.baselib.constants.EventCodes
import com.draretec.voice.baselib.h5.SyWebActivity
import com.draretec.voice.baselib.provider.SPManager
import com.draretec.voice.baselib.util.DensityUtils
import com.draretec.voice.baselib.util.ToastUtils2
import com.draretec.voice.baselib.widget.StateLayout
import com.draretec.voice.baselib.widget.TitleLayout
import com.draretec.voice.im.R
import com.draretec.voice.im.adapter.SettingMessageAdapter
import com.draretec.voice.im.ui.contact.SettingMessageContact
import com.draretec.voice.im.ui.presenter.SettingMessagePresenter
import org.greenrobot.eventbus.EventBus

@Route(path = "/im/SettingMessageActivity")
class SettingMessageActivity : BaseMVPActivity<SettingMessagePresenter>(),SettingMessageContact.View {

    private val recyclerView by lazy {
        findViewById<RecyclerView>(R.id.im_setting_list)
    }

    private val titleView by lazy {
        findViewById<TitleLayout>(R.id.title_view)
    }

    /**
     * Backing list shared with the adapter; click handling indexes it by adapter position, so it
     * must stay in step with what the adapter shows.
     */
    private var mMessageList: MutableList<SystemMessage> = ArrayList()

    private lateinit var messageListAdapter: SettingMessageAdapter

    override fun loading() {
        mStateLayout.showLoading()
    }

    override fun provideLayout(): Int = R.layout.layout_activity_setting_message

    override fun getActivity(): android.app.Activity = this

    override fun initView() {
        super.initView()

        ImmersionBar.with(this)
                .fullScreen(true)
                .transparentStatusBar()
                .init()

        // Attached before start() is called, so that callbacks from the first load already have a
        // view to reach.
        getMPresenter()?.attachView(this)    //绑定present

        titleView.setOnLeftClickListener(View.OnClickListener { finish() })
        messageListAdapter = SettingMessageAdapter(mMessageList).apply {
            setEnableLoadMore(false)
            bindToRecyclerView(recyclerView)
            // Only the "click to show" child view reacts. jump_type 1 opens jump_url in
            // SyWebActivity, 2 passes it to the presenter to open outside the app, and any other
            // value does nothing.
            onItemChildClickListener = BaseQuickAdapter.OnItemChildClickListener { _, view, position ->
                when (view.id) {
                    R.id.im_iv_system_click_to_show -> {
                        when(mMessageList[position].jump_type){
                            1 -> SyWebActivity.start(this@SettingMessageActivity, mMessageList[position].jump_url, "")
                            2 -> getMPresenter()?.jumpOutsideWebView(this@SettingMessageActivity,mMessageList[position].jump_url)
                        }
                    }
                }
            }
        }

        recyclerView.apply {
            layoutManager = LinearLayoutManager(this@SettingMessageActivity)
            addItemDecoration(DividerItemDecoration(this@SettingMessageActivity, DividerItemDecoration.VERTICAL))
            messageListAdapter.onAttachedToRecyclerView(recyclerView)
        }

        // Runs after the lateinit adapter is assigned; a result delivered earlier would reach
        // showMessage with the adapter still unset and throw.
        getMPresenter()?.start()

        // Retry from the error page shows the loading state again and refetches.
        mStateLayout.setCallback(object : StateLayout.StateCallback {
            override fun onRetry() {
                loading()
                getMPresenter()?.getMessageData()
            }
        })

    }


    /**
     * A null list keeps the current items but still shows content and marks the messages read.
     */
    override fun showMessage(list: List<SystemMessage>?) {

        mStateLayout.showContent()
        list?.let {
            mMessageList.clear()
            mMessageList.addAll(it)
            messageListAdapter.notifyDataSetChanged()
        }
        // Clears the stored unread flag and broadcasts SYSTEM_MESSAGE_READ so that EventBus
        // subscribers elsewhere can update their unread state.
        SPManager.setUnreadSysMsg(false)
        EventBus.getDefault().post(EventMessage(EventCodes.SYSTEM_MESSAGE_READ))
    }

    override fun errorNoNet() {
        // With nothing on screen the no-net page is resized to 400dp and shown full page; once
        // items are loaded, a toast keeps them visible.
        if (mMessageList.isEmpty()) {
            val mStateLayerView = mStateLayout.findViewById<LinearLayout>(R.id.state_layout_no_net)
            val param = mStateLayerView.layoutParams as LinearLayout.LayoutParams
            param.height = DensityUtils.dp2px(400f)
            mStateLayerView.layoutParams = param
            mStateLayout.showError("", StateLayout.Error.NETWORK_UNAVILABLE)
        } else {
            ToastUtils2.showToast(com.draretec.voice.network.lib.R.string.netError_noNet)
        }
    }

    /**
     * Same read handling as showMessage, but leaves the list untouched.
     */
    override fun loadFinish() {
        mStateLayout.showContent()
        SPManager.setUnreadSysMsg(false)
        EventBus.getDefault().post(EventMessage(EventCodes.SYSTEM_MESSAGE_READ))
    }

    override fun errorNoData(error: StateLayout.Error) {
        // Same choice as errorNoNet, but the page is 500dp tall and shows DATA_ERROR with a retry
        // message.
        if (mMessageList.isEmpty()) {
            val mStateLayerView = mStateLayout.findViewById<LinearLayout>(R.id.state_layout_no_net)
            val param = mStateLayerView.layoutParams as LinearLayout.LayoutParams
            param.height = DensityUtils.dp2px(500f)
            mStateLayerView.layoutParams = param
            mStateLayout.showError("获取数据失败,请重试", StateLayout.Error.DATA_ERROR)
        } else {
            ToastUtils2.showToast(com.draretec.voice.network.lib.R.string.netError_noNet)
        }
    }

}
