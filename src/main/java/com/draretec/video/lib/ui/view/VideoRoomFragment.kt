package com.draretec.video.lib.ui.view

import android.view.View
import android.widget.TextView
import com.draretec.video.lib.R
import com.draretec.voice.baselib.base.BaseFragment
import com.draretec.voice.voice.lib.constant.RoomConstants

/**
 * The anchor's controls while live (VideoPersonActivity puts it over the camera preview once the
 * stream runs; its arguments carry the room id): switch camera, mirror, beauty, and end the show,
 * which closes the screen, as the back key does; the screen then stops the live show.
 */
class VideoRoomFragment : BaseFragment() {

    interface Callback {
        fun onSwitchCamera()
        fun onMirrorClick()
        fun onBeautyClick()
    }

    private var callback: Callback? = null

    fun setCallback(callback: Callback) {
        this.callback = callback
    }

    override fun provideLayout(): Int = R.layout.fragment_video_room

    override fun initView(rootView: View) {
        rootView.findViewById<TextView>(R.id.video_room_tv_channel).text =
            getString(R.string.video_room_live_in, arguments?.getString(RoomConstants.ROOM_KEY_ROOM_ID) ?: "")
        rootView.findViewById<View>(R.id.video_room_btn_switch).setOnClickListener { callback?.onSwitchCamera() }
        rootView.findViewById<View>(R.id.video_room_btn_mirror).setOnClickListener { callback?.onMirrorClick() }
        rootView.findViewById<View>(R.id.video_room_btn_beauty).setOnClickListener { callback?.onBeautyClick() }
        rootView.findViewById<View>(R.id.video_room_btn_close).setOnClickListener { handleBackPressed() }
    }

    /** Back while live ends the show: the screen's finish stops it on the server and leaves. */
    fun handleBackPressed() {
        activity?.finish()
    }
}
