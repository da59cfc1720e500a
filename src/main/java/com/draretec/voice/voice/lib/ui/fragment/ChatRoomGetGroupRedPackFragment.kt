/*
 * Shows a dismissable list of group red packets for a chat channel and asks the presenter for a
 * packet's record when its button is tapped. initView attaches the presenter before wiring the
 * list and the close handlers. The presenter then pushes packets through setNewData and a record
 * result through showRecordFragment, which is handed to the host's CallBack. If the host never
 * calls setChannelID and setCallBack, an empty channel string is sent and record results are
 * dropped.
 */
package com.draretec.voice.voice.lib.ui.fragment

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import com.draretec.voice.baselib.base.BaseMVPFragment
import com.draretec.voice.baselib.util.CommonUtil
import com.draretec.voice.voice.lib.R
import com.draretec.voice.voice.lib.adapter.ChatRoomGetGroupRedAdapter
import com.draretec.voice.voice.lib.bean.ReceivedRedPackBean
import com.draretec.voice.voice.lib.bean.RedPackBean
import com.draretec.voice.voice.lib.ui.contact.ChatRoomGetGroupRedPackContact
import com.draretec.voice.voice.lib.ui.presenter.ChatRoomGetGroupRedPackPresenter
import java.util.Calendar

class ChatRoomGetGroupRedPackFragment : BaseMVPFragment<ChatRoomGetGroupRedPackPresenter>(),
    ChatRoomGetGroupRedPackContact.View {

    private val closeBtn by lazy {
        findView(R.id.chat_room_get_red_pack_close) as ImageView
    }

    private val mRecyclerView by lazy {
        findView(R.id.chat_room_get_red_pack_view) as RecyclerView
    }

    private val mRootLayout by lazy {
        findView(R.id.chat_room_group_red_packet_root_layout) as RelativeLayout
    }

    private var mAdapter = ChatRoomGetGroupRedAdapter(mutableListOf())
    private var channelID: String? = null
    /**
     * Mirrors the adapter's rows, so an adapter click position indexes straight into this list; it
     * must be refilled together with the adapter.
     */
    private val packList: MutableList<RedPackBean> = mutableListOf()
    /**
     * Shared by all rows, so an accepted tap on any row blocks taps on every row: a tap at 5000 ms
     * is accepted, one at 5800 ms is ignored (800 is not over 1000), and one at 6100 ms is
     * accepted.
     */
    private var lastClickTime = 0L

    private var mCallBack : CallBack? = null

    override fun provideLayout(): Int = R.layout.layout_chatroom_get_group_red_pack

    override fun initView(rootView: View) {
        mPresenter?.attachView(this)
        initRecyclerView()
        initListener()
    }

    private fun initListener() {
        // The close button and the root background both hide the fragment rather than remove it,
        // so it can be shown again later.
        closeBtn.setOnClickListener {
            fragmentManager?.beginTransaction()
                ?.hide(this)
                ?.commit()
        }
        mRootLayout.setOnClickListener {
            fragmentManager?.beginTransaction()
                ?.hide(this)
                ?.commit()
        }
    }

    private fun initRecyclerView() {
        mRecyclerView.addItemDecoration(
            CommonUtil.getRecyclerViewNoHeaderTailDivider(context!!,R.drawable.im_divider_08000000_line_inset)
        )
        mRecyclerView.setItemViewCacheSize(0)
        mRecyclerView.layoutManager = LinearLayoutManager(context)
        mAdapter.setOnItemChildClickListener { adapter, view, position ->
            if (view.id == R.id.item_get_group_red_btn) {
                val curClickTime = Calendar.getInstance().timeInMillis
                // ignore repeated taps within one second
                if ((curClickTime - lastClickTime) > 1000) {
                    lastClickTime = curClickTime
                    // An unset channel is sent as an empty string rather than null.
                    mPresenter?.getRedPackRecord(channelID ?: "", packList[position].redbag_id)
                }
            }
        }
        mAdapter.bindToRecyclerView(mRecyclerView)
    }

    override fun showRecordFragment(bean: ReceivedRedPackBean) {
        mCallBack?.showRecord(bean)
    }

    override fun setNewData(redPackList: List<RedPackBean>) {
        packList.clear()
        packList.addAll(redPackList)
        mAdapter.setData(packList)
        // An empty result clears the list first and then hides the whole panel.
        if (redPackList.isEmpty()) {
            fragmentManager?.beginTransaction()
                ?.hide(this)
                ?.commit()
        }
    }

    fun setChannelID(channel: String?) {
        this.channelID = channel
    }

    fun setCallBack(callBack : CallBack){
        this.mCallBack = callBack
    }

    interface CallBack{
        fun showRecord(bean: ReceivedRedPackBean)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
