/*
 * Lists local music files and lets the user pick some to save, acting as the view side of an MVP
 * pair with MusicPresenter. Setup attaches the fragment to the presenter, wires the back and
 * confirm actions, binds the adapter and then requests the local list. The presenter drives the
 * screen through callbacks: loading shows the loading state, showMusic replaces the list contents
 * and refreshes the confirm button, error shows an error state, and close finishes the host
 * activity. Row taps are passed to the presenter by position.
 */
package com.draretec.voice.voice.lib.ui.fragment

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.draretec.voice.baselib.base.BaseMVPFragment
import com.draretec.voice.baselib.models.MusicFile
import com.draretec.voice.baselib.widget.BaseClickTextView
import com.draretec.voice.baselib.widget.StateLayout
import com.draretec.voice.baselib.widget.TitleLayout
import com.draretec.voice.voice.lib.R
import com.draretec.voice.voice.lib.adapter.ChatRoomMusicLocalAdapter
import com.draretec.voice.voice.lib.bean.MusicPlayEvent
import com.draretec.voice.voice.lib.ui.contact.MusicContact
import com.draretec.voice.voice.lib.ui.presenter.MusicPresenter

class ChatRoomMusicLocalFragment: BaseMVPFragment<MusicPresenter>(), MusicContact.View {

    private val titleLayout by lazy {
        findView(R.id.chat_room_music_local_title) as TitleLayout
    }

    private val recyclerView by lazy {
        findView(R.id.chat_room_music_local_recyclerview) as RecyclerView
    }

    private val confirmButton by lazy {
        findView(R.id.chat_room_music_local_btn) as BaseClickTextView
    }

    /**
     * Built lazily from musicData, so the field declared below is already initialized by the time
     * initView first touches the adapter.
     */
    private val musicAdapter by lazy {
        ChatRoomMusicLocalAdapter(musicData)
    }

    private val musicData = mutableListOf<MusicFile>()

    override fun provideLayout(): Int {
        return R.layout.fragment_chat_room_music_local
    }

    /**
     * The view is attached before anything else because the presenter calls back into it. The list
     * is bound before getMusicLocalList so that showMusic finds the adapter already attached.
     */
    override fun initView(rootView: View){
        mPresenter?.attachView(this)
        titleLayout.setOnLeftClickListener(View.OnClickListener {
            mActivity.finish()
        })
        confirmButton.setOnClickListener {
            mPresenter?.saveMusicList()
        }
        initListView()
        mPresenter?.getMusicLocalList()
    }

    private fun initListView() {
        val manager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        recyclerView.layoutManager = manager
        musicAdapter.bindToRecyclerView(recyclerView)
        musicAdapter.setOnItemClickListener { _, _, position ->
            mPresenter?.clickPosition(position)
        }
    }

    override fun getActivityContext(): Context {
        return mActivity
    }

    override fun loading() {
        stateLayout.showLoading(true)
    }

    /**
     * Replaces the backing list with data, then refreshes either every row (position -1) or only
     * the row at position. For example, position 4 redraws just the fifth row. The selected count
     * is then taken from the whole of data, not just the changed row.
     */
    override fun showMusic(data: List<MusicFile>, position: Int) {
        stateLayout.showContent()
        musicData.clear()
        musicData.addAll(data)
        if (position == -1) {
            musicAdapter.notifyDataSetChanged()
        } else {
            musicAdapter.notifyItemChanged(position)
        }
        var selectCount = 0
        data.forEach {
            if (it.selected) selectCount ++
        }
        updateConfirmButton(selectCount)
    }

    /**
     * With nothing selected, the button is disabled and shows the plain label. Otherwise it is
     * enabled and the count is appended, so 3 selections give the confirm text followed by "(3)".
     */
    private fun updateConfirmButton(selectCount: Int) {
        if (selectCount == 0) {
            confirmButton.setText(R.string.chatroom_music_local_confirm)
            confirmButton.isEnabled = false
            confirmButton.setBackgroundColor(mActivity.resources.getColor(R.color.color_cccccc))
        } else {
            confirmButton.text = mActivity.resources.getText(R.string.chatroom_music_local_confirm).toString() + "($selectCount)"
            confirmButton.isEnabled = true
            confirmButton.setBackgroundColor(mActivity.resources.getColor(R.color.color_7138ef))
        }
    }

    override fun showCurrentPlaying(position: Int, duration: Int) {}

    override fun showCurrentState(state: MusicPlayEvent?) {}

    /**
     * Only DATA_NULL and DATA_ERROR change the state layout; any other error type leaves the
     * screen as it is.
     */
    override fun error(message: String, error: MusicContact.ErrorType) {
        when (error) {
            MusicContact.ErrorType.DATA_NULL -> {
                stateLayout.showError("数据为空", StateLayout.Error.DATA_NULL)
            }
            MusicContact.ErrorType.DATA_ERROR -> {
                stateLayout.showError("获取数据失败", StateLayout.Error.DATA_ERROR)
            }
            else -> {}
        }
    }

    /**
     * Ends the host activity, the same action as the title bar's left button.
     */
    override fun close() {
        mActivity.finish()
    }
}
