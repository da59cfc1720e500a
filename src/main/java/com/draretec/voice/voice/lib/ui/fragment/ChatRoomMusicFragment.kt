/*
 * Lists the saved background-music files and drives playback through the presenter. Tapping a
 * row's right-hand view removes the file, and any other tap makes it current. Next asks
 * MusicManager for the following file, and the volume bar passes on only user drags. The list
 * reloads on every resume, and the presenter answers through showMusic, showCurrentState and
 * showCurrentPlaying. The fragment registers with EventBus in initView and unregisters in
 * onDestroy; in between, MusicAutoChanged events refresh the playing label and the presenter's
 * state from MusicManager's current file.
 */
package com.draretec.voice.voice.lib.ui.fragment

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import com.draretec.voice.baselib.base.BaseFragmentActivity
import com.draretec.voice.baselib.base.BaseMVPFragment
import com.draretec.voice.baselib.models.MusicFile
import com.draretec.voice.baselib.util.DurationFormatter
import com.draretec.voice.baselib.widget.TitleLayout
import com.draretec.voice.voice.lib.R
import com.draretec.voice.voice.lib.adapter.ChatRoomMusicAdapter
import com.draretec.voice.voice.lib.bean.MusicAutoChanged
import com.draretec.voice.voice.lib.bean.MusicPlayEvent
import com.draretec.voice.voice.lib.bean.MusicPlayOperation
import com.draretec.voice.voice.lib.ui.contact.MusicContact
import com.draretec.voice.voice.lib.ui.presenter.MusicPresenter
import com.draretec.voice.voice.lib.utils.MusicManager
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The room's background music (ChatRoomMusicActivity): the saved files, a tap plays or pauses one
 * (MusicPresenter posts the MusicPlayEvent that ChatRoomService hands to the voice engine), next,
 * the volume, and "add" for the device's files (ChatRoomMusicLocalFragment).
 */
class ChatRoomMusicFragment : BaseMVPFragment<MusicPresenter>(), MusicContact.View {

    /**
     * Backing list shared with the adapter. showMusic and error change it in place, so the adapter
     * keeps the same reference.
     */
    private val musicData = mutableListOf<MusicFile>()
    private val musicAdapter by lazy { ChatRoomMusicAdapter(musicData) }
    /**
     * These lazy lookups must first be read after the view exists.
     */
    private val playingText by lazy { findViewById2<TextView>(R.id.chat_room_music_playing) }
    private val progressText by lazy { findViewById2<TextView>(R.id.chat_room_music_progress) }

    override fun provideLayout(): Int = R.layout.fragment_chat_room_music

    override fun initView(rootView: View) {
        mPresenter?.attachView(this)
        findViewById2<TitleLayout>(R.id.chat_room_music_title).setOnLeftClickListener(View.OnClickListener { mActivity.finish() })
        findViewById2<RecyclerView>(R.id.chat_room_music_recyclerview).layoutManager = LinearLayoutManager(context)
        musicAdapter.bindToRecyclerView(findViewById2(R.id.chat_room_music_recyclerview))
        musicAdapter.setOnItemChildClickListener { _, view, position ->
            val music = musicData.getOrNull(position) ?: return@setOnItemChildClickListener
            // The right-hand child is the remove control; a click on any other child selects the
            // music.
            if (view.id == R.id.item_chatroom_music_layout_right) mPresenter?.removeMusicFile(music)
            else mPresenter?.setCurrentMusic(music)
        }
        findViewById2<View>(R.id.chat_room_music_next).setOnClickListener {
            // getNext(true) may return null, and then nothing happens.
            MusicManager.getNext(true)?.let { mPresenter?.setCurrentMusic(it) }
        }
        findViewById2<View>(R.id.chat_room_music_add).setOnClickListener {
            BaseFragmentActivity.start(mActivity, ChatRoomMusicLocalFragment::class.java.name)
        }
        findViewById2<SeekBar>(R.id.chat_room_music_volume).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // fromUser filters out progress set from code, so only drags reach the presenter.
                if (fromUser) mPresenter?.setMusicVolume(progress)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}

            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
        // Paired with the unregister in onDestroy.
        EventBus.getDefault().register(this)
    }

    /** The list again, as the local screen may have changed it. */
    override fun onResume() {
        super.onResume()
        mPresenter?.getMusicList()
    }

    /** The engine finished a file and ChatRoomService played the next. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMusicAutoChanged(event: MusicAutoChanged) {
        // When there is no current file, the screen is left as it is.
        MusicManager.getCurrent()?.let {
            showCurrentState(it)
            mPresenter?.initCurrentState(it)
        }
    }

    override fun getActivityContext(): Context = mActivity

    override fun loading() {
        stateLayout.showLoading(true)
    }

    override fun showMusic(data: List<MusicFile>, position: Int) {
        stateLayout.showContent()
        musicData.clear()
        musicData.addAll(data)
        musicAdapter.notifyDataSetChanged()
    }

    override fun showCurrentPlaying(position: Int, duration: Int) {
        // Shows position/duration, each converted to Long for DurationFormatter.
        progressText.text = "${DurationFormatter.formatDuration(position.toLong())}/${DurationFormatter.formatDuration(duration.toLong())}"
    }

    override fun showCurrentState(state: MusicPlayEvent?) {
        // Only PLAY and RESUME count as playing. A null state or any other operation clears both
        // the highlight and the label.
        val playing = state?.operation == MusicPlayOperation.PLAY || state?.operation == MusicPlayOperation.RESUME
        musicAdapter.setCurrent(if (playing) state?.file else null)
        // The label reads title-artist of the playing file.
        playingText.text = if (playing) "${state?.file?.title}-${state?.file?.artist}" else ""
    }

    override fun error(message: String, error: MusicContact.ErrorType) {
        // On any error the list is emptied and the content view is shown, whatever the message or
        // type.
        musicData.clear()
        musicAdapter.notifyDataSetChanged()
        stateLayout.showContent()
    }

    override fun close() {
        mActivity.finish()
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }
}
