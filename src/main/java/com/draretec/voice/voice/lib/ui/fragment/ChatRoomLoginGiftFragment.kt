/*
 * Shows the first-login gift overlay. When the view is created it asks the presenter to receive
 * the gift. Only when that reports a received gift does it fetch the package list, which arrives
 * through showGetLoginGiftList and fills a four-column grid; otherwise the overlay removes itself
 * at once. Call setup before the view is created, so the send button has a callback. Send and
 * close both remove the fragment through close, and send then tells the callback with packageShow
 * true.
 */
package com.draretec.voice.voice.lib.ui.fragment

import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.draretec.voice.baselib.base.BaseMVPFragment
import com.draretec.voice.gift.lib.bean.GiftListResult
import com.draretec.voice.voice.lib.R
import com.draretec.voice.voice.lib.adapter.LoginGiftsAdapter
import com.draretec.voice.voice.lib.ui.contact.ChatRoomLoginGiftContact
import com.draretec.voice.voice.lib.ui.presenter.ChatRoomLoginGiftPresenter

/**
 * The login gift over the main screen: receives the first-login gift and shows the gifts now in the
 * user's package; "send" hands over to the callback (e.g. a room to give them in). It closes itself
 * when there is nothing to receive (the gift was received already) and on close.
 */
class ChatRoomLoginGiftFragment : BaseMVPFragment<ChatRoomLoginGiftPresenter>(), ChatRoomLoginGiftContact.View {

    interface Callback {
        fun onSendClick(packageShow: Boolean)
    }

    private var mChannel = ""
    private var mCallback: Callback? = null
    /**
     * Starts empty; setNewData replaces its contents when the gift list arrives.
     */
    private val mAdapter = LoginGiftsAdapter(mutableListOf())

    /**
     * channel: the room the gift is received in ("-1" outside a room); callback hears the send button.
     */
    fun setup(channel: String, callback: Callback) {
        mChannel = channel
        mCallback = callback
    }

    override fun provideLayout(): Int = R.layout.fragment_chatroom_login_gift

    override fun initView(rootView: View) {
        // Attached before getLoginGift, so the presenter can deliver showGetLoginGiftList to this
        // view.
        mPresenter?.attachView(this)
        rootView.findViewById<RecyclerView>(R.id.login_gift_list).apply {
            layoutManager = GridLayoutManager(context, 4)
            adapter = mAdapter
        }
        rootView.findViewById<View>(R.id.login_gift_send).setOnClickListener {
            // The overlay is removed first and the callback runs after, so it is gone before
            // whatever the callback opens.
            close()
            mCallback?.onSendClick(true)
        }
        rootView.findViewById<View>(R.id.login_gift_close).setOnClickListener { close() }
        mPresenter?.getLoginGift { hasReceived ->
            if (hasReceived) mPresenter?.getLoginGiftList() else close()
        }
    }

    override fun showGetLoginGiftList(gifts: GiftListResult) {
        mAdapter.setNewData(gifts.list.toMutableList())
    }

    /** Removes this overlay from the screen that shows it. */
    fun close() {
        // The isAdded check makes a repeat call do nothing once the fragment is removed.
        // commitAllowingStateLoss lets the removal go through even after the host has saved its
        // state.
        if (isAdded) fragmentManager?.beginTransaction()?.remove(this)?.commitAllowingStateLoss()
    }
}
