/*
 * Shows the Messages tab and keeps it current. The presenter is started once, refreshed on every
 * resume, and refreshed again on IM SDK message callbacks and EventBus events. SDK listening runs
 * only between onResume and onPause, while the EventBus registration and the presenter's view last
 * from initView to onDestroyView. The presenter answers through showConversations, showSysMessage
 * and removeConversation.
 */
package com.draretec.voice.im.ui.view

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.draretec.voice.baselib.base.BaseMVPFragment
import com.draretec.voice.baselib.bean.EventMessage
import com.draretec.voice.baselib.bean.MomentMsgLatestBean
import com.draretec.voice.baselib.constants.EventCodes
import com.draretec.voice.baselib.provider.SPManager
import com.draretec.voice.baselib.util.EventBusHelper
import com.draretec.voice.im.R
import com.draretec.voice.im.adapter.MessageListAdapter
import com.draretec.voice.im.ui.contact.MessageListContact
import com.draretec.voice.im.ui.presenter.MessageListPresenter
import com.draretec.voice.im.utils.IMConstant
import com.draretec.voice.im.utils.MessageContentFormatter
import com.hyphenate.EMMessageListener
import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMConversation
import com.hyphenate.chat.EMMessage
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The Messages tab: the system messages first, then the one-to-one conversations with their last
 * message, time and unread count. A row opens the chat; its delete button removes the conversation.
 */
@Route(path = "/im/MessageListFragment")
class MessageListFragment : BaseMVPFragment<MessageListPresenter>(), MessageListContact.View,
        BaseQuickAdapter.OnItemChildClickListener, EMMessageListener {

    /**
     * Lazy, because the views exist only after the layout is inflated.
     */
    private val listView by lazy { findViewById2<RecyclerView>(R.id.im_conversation_list) }
    private val sysCountText by lazy { findViewById2<TextView>(R.id.im_sys_message_count) }
    private val sysTimeText by lazy { findViewById2<TextView>(R.id.im_sys_message_time) }
    private val emptyView by lazy { findViewById2<View>(R.id.im_empty_layout) }
    private val conversations = mutableListOf<EMConversation>()
    /**
     * The adapter starts with this list, but showConversations replaces its data with a fresh copy
     * each time.
     */
    private val adapter = MessageListAdapter(conversations)

    override fun provideLayout(): Int = R.layout.im_fragment_message_list

    override fun initView(rootView: View) {
        EventBusHelper.register(this)
        mPresenter?.attachView(this)
        listView.layoutManager = LinearLayoutManager(mActivity)
        adapter.onItemChildClickListener = this
        listView.adapter = adapter
        findViewById2<View>(R.id.im_sys_message_layout).setOnClickListener {
            ARouter.getInstance().build("/im/SettingMessageActivity").navigation(mActivity)
        }
        // The IM login is checked before the presenter's first load.
        MessageContentFormatter.checkLogin()
        mPresenter?.start()
    }

    override fun onResume() {
        super.onResume()
        // The listener misses messages that arrive while the tab is paused, but the refresh on
        // resume catches them.
        EMClient.getInstance().chatManager().addMessageListener(this)
        // true tells the presenter that this refresh comes from onResume.
        mPresenter?.refresh(true)
    }

    override fun onPause() {
        super.onPause()
        EMClient.getInstance().chatManager().removeMessageListener(this)
    }

    override fun refreshView() {
        mPresenter?.refresh(false)
    }

    override fun showConversations(conversations: List<EMConversation>, isRefresh: Boolean) {
        // A copy, so later changes to the presenter's list do not alter what the adapter shows.
        adapter.setNewData(conversations.toMutableList())
        emptyView.visibility = if (conversations.isEmpty()) View.VISIBLE else View.GONE
    }

    override fun showSysMessage(count: Int, time: String?) {
        // The count is shown even when it is 0.
        sysCountText.text = count.toString()
        sysCountText.visibility = View.VISIBLE
        sysTimeText.text = time ?: ""
    }

    /**
     * Moment news is not shown on this tab.
     */
    override fun showMomentMsg(bean: MomentMsgLatestBean) {}

    override fun removeConversation(position: Int) {
        // The row is removed before the empty view is checked, so deleting the last conversation
        // shows the empty view.
        adapter.remove(position)
        emptyView.visibility = if (adapter.data.isEmpty()) View.VISIBLE else View.GONE
        // This event also comes back to onEvent here, which refreshes the list once more.
        EventBus.getDefault().post(EventMessage(EventCodes.EventCode.imMessageStateChanged()))
    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        // A position with no item is ignored.
        val conversation = this.adapter.getItem(position) ?: return
        // A one-to-one conversation's id is the partner's IM name.
        val username = conversation.conversationId()
        when (view?.id) {
            // The chat opens with the cached profile for that name, which may be null.
            R.id.im_concern_content -> ARouter.getInstance().build("/im/ChatActivity")
                    .withString(IMConstant.EXTRA_EM_ID, username)
                    .withParcelable(IMConstant.EXTRA_SY_USER_BEAN, SPManager.getUserInfo(username))
                    .navigation(mActivity)
            // The position goes to the presenter, so the matching row can be removed afterwards.
            R.id.im_concern_right -> mPresenter?.deleteConversation(position, username)
        }
    }

    /** The list is laid out again after the IM user changed or a chat changed its messages. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(message: EventMessage) {
        // Only these two event types refresh the list; all others are ignored.
        if (message.type == EventCodes.EventCode.conversationListRefresh() || message.type == EventCodes.EventCode.imMessageStateChanged()) {
            mPresenter?.refresh(false)
        }
    }

    override fun onMessageReceived(messages: MutableList<EMMessage>) {
        mPresenter?.refresh(false)
    }

    /**
     * Command messages, delivery reports and message changes do not alter the list.
     */
    override fun onCmdMessageReceived(messages: MutableList<EMMessage>?) {}

    override fun onMessageRead(messages: MutableList<EMMessage>?) {
        mPresenter?.refresh(false)
    }

    override fun onMessageDelivered(messages: MutableList<EMMessage>?) {}

    override fun onMessageRecalled(messages: MutableList<EMMessage>?) {
        mPresenter?.refresh(false)
    }

    override fun onMessageChanged(message: EMMessage?, change: Any?) {}

    override fun onDestroyView() {
        EventBusHelper.unRegister(this)
        // The presenter is detached before the base class destroys the view.
        mPresenter?.detachView()
        super.onDestroyView()
    }
}
