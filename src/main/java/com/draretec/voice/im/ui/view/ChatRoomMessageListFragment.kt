/*
 * Shows the user's recent chat conversations in a fragment that hides itself instead of closing,
 * backed by MessageListPresenter. initView attaches and starts the presenter, which sends results
 * back through showConversations and removeConversation. conversationList is shared by the
 * adapter, which is built on it, and by the row click handler, which looks rows up by position, so
 * both must stay in step. Refreshes run on resume while visible, when the fragment is shown again,
 * and when an EventBus conversationListRefresh event arrives. EventBus registration in initView is
 * paired with unregistration in onDestroyView.
 */
package com.draretec.voice.im.ui.view

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.alibaba.android.arouter.facade.annotation.Route
import com.chad.library.adapter.base.BaseQuickAdapter
import com.hyphenate.chat.EMConversation
import com.draretec.voice.analytics.manager.UmengUtils
import com.draretec.voice.baselib.base.BaseMVPFragment
import com.draretec.voice.baselib.bean.EventMessage
import com.draretec.voice.baselib.bean.IMMessageStateChanged
import com.draretec.voice.baselib.bean.MomentMsgLatestBean
import com.draretec.voice.baselib.bean.OpenChatFragmentEvent
import com.draretec.voice.baselib.bean.SyUserBean
import com.draretec.voice.baselib.constants.EventCodes
import com.draretec.voice.baselib.provider.SPManager
import com.draretec.voice.baselib.util.CommonUtil
import com.draretec.voice.baselib.util.EventBusHelper
import com.draretec.voice.baselib.util.GsonUtils
import com.draretec.voice.baselib.util.LogUtils2
import com.draretec.voice.baselib.widget.TitleLayout
import com.draretec.voice.im.R
import com.draretec.voice.im.adapter.MessageListAdapter
import com.draretec.voice.im.ui.contact.MessageListContact
import com.draretec.voice.im.ui.presenter.MessageListPresenter

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@Route(path = "/im/ChatRoomMessageListFragment")
class ChatRoomMessageListFragment : BaseMVPFragment<MessageListPresenter>(), MessageListContact.View {
    private val titleView: TitleLayout by lazy {
        findView(R.id.title_view) as TitleLayout
    }
    private val historyContainer: LinearLayout by lazy {
        findView(R.id.chat_room_history_container) as LinearLayout
    }
    private val recyclerView: RecyclerView by lazy {
        findView(R.id.list) as RecyclerView
    }

    private val mEmptyTextView: TextView by lazy {
        findView(R.id.empty_tips_tv) as TextView
    }

    /**
     * The adapter is built on this list, and clicked rows are looked up in it by adapter position,
     * so it must hold the same order the adapter displays.
     */
    private var conversationList = mutableListOf<EMConversation>()

    private val messageListAdapter: MessageListAdapter = MessageListAdapter(conversationList)

    override fun provideLayout(): Int = R.layout.im_layout_chat_room_message_list_fragment

    override fun showSysMessage(count: Int, time: String?) {

    }

    override fun showMomentMsg(bean: MomentMsgLatestBean) {

    }

    /**
     * Empties the shared list and refills it with the new conversations, then gives the adapter
     * the incoming list. An empty result shows the empty tip; anything else hides it.
     */
    override fun showConversations(emConversations: List<EMConversation>, isRefresh: Boolean) {
        LogUtils2.debug("getConversationList  " + emConversations + " " + emConversations.size)
        conversationList.clear()
        conversationList.addAll(emConversations)
        messageListAdapter.setNewData(emConversations)
        messageListAdapter.notifyDataSetChanged()

        if (emConversations.isEmpty()) {
            mEmptyTextView.visibility = View.VISIBLE
        } else {
            mEmptyTextView.visibility = View.GONE
        }
    }

    /**
     * The presenter is attached and started last, after the layout manager, divider and adapter
     * are set, so results it delivers from start land on a list that is ready to show them.
     */
    override fun initView(rootView: View) {
        EventBusHelper.register(this)

        titleView.visibility = View.VISIBLE
        titleView.setTitle("最近聊天的人")

        // The back button does the same as hideMe: it posts IMMessageStateChanged and hides this
        // fragment through a new transaction.
        titleView.setOnLeftClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                EventBus.getDefault().post(IMMessageStateChanged())
                val fm = fragmentManager
                if (null != fm) {
                    fm.beginTransaction()?.hide(this@ChatRoomMessageListFragment)?.commit()
                }
            }
        })

        historyContainer.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                hideMe()
            }
        })

        val mLayoutManager = LinearLayoutManager(mActivity)
        mLayoutManager.orientation = LinearLayoutManager.VERTICAL
        recyclerView.layoutManager = mLayoutManager
        recyclerView.addItemDecoration(CommonUtil.getRecyclerViewDivider(
                mActivity, R.drawable.im_divider_08000000_line))

        messageListAdapter.setOnItemChildClickListener(object : BaseQuickAdapter.OnItemChildClickListener {
            override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
                LogUtils2.debug("setOnItemChildClickListener " + view!!.id + "  " + position)
                if (view.id == R.id.im_concern_content) {

                    var concernBean: SyUserBean? = null
                    try {
                        // With no latest message from others, the user info comes from SPManager
                        // by conversation id. Otherwise it is parsed from that message's
                        // syUserInfo string attribute, and SPManager is the fallback when that
                        // attribute is empty.
                        concernBean = if (conversationList[position].latestMessageFromOthers == null) {
                            SPManager.getUserInfo(conversationList[position].conversationId())
                        } else {
                            val stringAttribute = conversationList[position].latestMessageFromOthers.getStringAttribute("syUserInfo")
                            LogUtils2.debug(stringAttribute.toString())
                            if (TextUtils.isEmpty(stringAttribute)) {
                                SPManager.getUserInfo(conversationList[position].conversationId())
                            } else {
                                GsonUtils.jsonToBean(stringAttribute!!, SyUserBean::class.java)
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                    EventBus.getDefault().post(OpenChatFragmentEvent(emId = conversationList[position].conversationId(), syUserBean = concernBean))
                } else if (view.id == R.id.im_concern_right) {
                    // delete conversations
                    SPManager.removeUserInfo(conversationList[position].conversationId())
                    // Cached user info for the conversation is dropped first. The presenter gets
                    // both the position and the id, so the row can be removed by index and the
                    // conversation by id.
                    mPresenter?.deleteConversation(position, conversationList[position].conversationId())
                }
            }
        })
        // The list is not paged; showConversations replaces it whole.
        messageListAdapter.setEnableLoadMore(false)
        recyclerView.adapter = messageListAdapter
        mPresenter!!.attachView(this)
        mPresenter!!.start()

    }
    override fun onError(error: Int) {

    }

    private fun hideMe() {
        EventBus.getDefault().post(IMMessageStateChanged())
        val fm = fragmentManager
        if (null != fm) {
            fm.beginTransaction()?.hide(this)?.commit()
        }
    }

    /**
     * Page-start statistics here are paired with page-end in onPause. A hidden fragment still gets
     * onResume with its activity, so refresh runs only when visible; onHiddenChanged covers the
     * moment it is shown again.
     */
    override fun onResume() {
        UmengUtils.statisticsOnPageStart("sy_p_im_list")
        super.onResume()
        LogUtils2.debug(" onResume " + this.isHidden)
        if (!isHidden) {
            refresh(true)
        }

    }

    /**
     * Showing the fragment again refreshes with the same true flag as a resume.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        LogUtils2.debug(" onHiddenChanged " + hidden)
        if (!hidden) {
            refresh(true)
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        LogUtils2.debug(" setUserVisibleHint " + isVisibleToUser)
    }

    /**
     * Passes true for resume or unhide and false for the EventBus refresh. With a null presenter
     * nothing happens.
     */
    fun refresh(isFromResume: Boolean) {
        LogUtils2.debug(" refresh " + isFromResume)
        mPresenter?.refresh(isFromResume)
    }

    override fun onPause() {
        UmengUtils.statisticsOnPageEnd("sy_p_im_list")
        super.onPause()
    }

    /**
     * Unregisters before super, matching the registration in initView, so a destroyed view gets no
     * more events.
     */
    override fun onDestroyView() {
        EventBusHelper.unRegister(this)
        super.onDestroyView()
    }

    /**
     * Removes the row from the shared list and hands that list back to the adapter, then tells
     * other listeners through conversationDeleted. For example, deleting position 1 of three rows
     * leaves two and the tip stays hidden; deleting the only row shows the empty tip.
     */
    override fun removeConversation(position: Int) {
        conversationList.removeAt(position)
        messageListAdapter.setNewData(conversationList)
        EventBus.getDefault().post(EventMessage(EventCodes.conversationDeleted))
        if (conversationList.isEmpty()) {
            mEmptyTextView.visibility = View.VISIBLE
        } else {
            mEmptyTextView.visibility = View.GONE
        }

    }

    /**
     * Delivered on the main thread, so refresh and any UI work it triggers run there. Event types
     * other than conversationListRefresh are logged and ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(message: EventMessage) {
        LogUtils2.debug("MessageListFragment  " + message)
        if (message.type == EventCodes.conversationListRefresh) {
            LogUtils2.debug(" onEvent " + message)
            refresh(false)
        }
    }
}
