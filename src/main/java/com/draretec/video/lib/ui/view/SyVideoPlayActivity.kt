/*
 * Wires the watcher screen to SyVideoPlayPresenter. initView attaches the view, passes the bundle
 * to joinChannel, then asks for the play URL and hands it to the platform VideoView. The
 * VideoView's prepared and error listeners update the status text. finish is the exit path: it
 * stops playback and posts a LeaveChannelEvent with the room id on EventBus.
 */
package com.draretec.video.lib.ui.view

import android.widget.TextView
import android.widget.VideoView
import com.alibaba.android.arouter.facade.annotation.Route
import com.draretec.video.lib.R
import com.draretec.video.lib.ui.contact.SyVideoPlayContact
import com.draretec.video.lib.ui.presenter.SyVideoPlayPresenter
import com.draretec.voice.baselib.base.BaseMVPActivity
import com.draretec.voice.voice.lib.bean.LeaveChannelEvent
import com.draretec.voice.voice.lib.constant.RoomConstants
import org.greenrobot.eventbus.EventBus

/**
 * Watching a video room (/video/play, opened by ChatRoomActivity with the room in the "data"
 * bundle): joins the room, gets the stream's play URL and plays it; leaving the screen leaves the
 * room's channel.
 */
@Route(path = "/video/play")
class SyVideoPlayActivity : BaseMVPActivity<SyVideoPlayPresenter>(), SyVideoPlayContact.View {

    private val player: VideoView by lazy { findViewById<VideoView>(R.id.video_play_view) }
    private val tvState: TextView by lazy { findViewById<TextView>(R.id.video_play_tv_state) }
    private var channel: String? = null

    override fun provideLayout() = R.layout.activity_video_play

    override fun initView() {
        super.initView()
        // Without a presenter, the screen neither joins nor plays.
        val presenter = getMPresenter() ?: return
        presenter.attachView(this)
        findViewById<android.view.View>(R.id.video_play_btn_close).setOnClickListener { finish() }

        val bundle = intent.getBundleExtra("data")
        channel = bundle?.getString(RoomConstants.ROOM_KEY_ROOM_ID)
        // joinChannel gets the bundle even when it, or the room id in it, is null.
        presenter.joinChannel(bundle)
        // With no room id the screen closes at once. channel stays null, so finish posts no leave
        // event.
        val rid = channel ?: return finish()
        tvState.setText(R.string.video_play_connecting)
        player.setOnPreparedListener { tvState.setText(R.string.video_play_playing) }
        // Returning true marks the error as handled, so VideoView shows no dialog of its own and
        // does not call its completion listener.
        player.setOnErrorListener { _, _, _ ->
            tvState.setText(R.string.video_play_error)
            true
        }
        presenter.getPlayUrl(rid) { url ->
            player.setVideoPath(url)
            player.start()
        }
    }

    override fun finish() {
        player.stopPlayback()
        // The event carries three flags and the room id, and is sent only when the bundle held a
        // room.
        channel?.let { EventBus.getDefault().post(LeaveChannelEvent(true, false, true, it)) }
        super.finish()
    }
}
