/*
 * Wires the overlay's buttons to the host's Callback and to the screen's finish, and shows the
 * presenter's room events in two text views. initView binds the views, attaches the presenter and
 * joins the room named in the fragment's arguments. onDestroyView leaves the room and then
 * detaches the presenter. The camera, mirror and beauty buttons do nothing until setCallback is
 * called, because each click goes through the nullable callback.
 */
package com.draretec.video.lib.ui.view

import android.content.Context
import android.view.View
import android.widget.TextView
import com.draretec.video.lib.R
import com.draretec.video.lib.ui.contact.VideoRoomContact
import com.draretec.video.lib.ui.presenter.VideoRoomPresenter
import com.draretec.voice.baselib.base.BaseFragment
import com.draretec.voice.baselib.util.ToastUtils2
import com.draretec.voice.message.center.lib.bean.MessageBean
import com.draretec.voice.voice.lib.bean.ErrorType
import com.draretec.voice.voice.lib.bean.SeatBean
import com.draretec.voice.voice.lib.constant.RoomConstants

/**
 * The anchor's controls while live (VideoPersonActivity puts it over the camera preview once the
 * stream runs; its arguments carry the room id): switch camera, mirror, beauty, and end the show,
 * which closes the screen, as the back key does; the screen then stops the live show.
 * VideoRoomPresenter runs the room under it (the room's messages and gifts, the director seat).
 */
class VideoRoomFragment : BaseFragment(), VideoRoomContact.View {

    interface Callback {
        fun onSwitchCamera()
        fun onMirrorClick()
        fun onBeautyClick()
    }

    /**
     * Null until setCallback runs; clicks before that reach the safe call and are dropped.
     */
    private var callback: Callback? = null

    /**
     * Held by the fragment rather than its view, so attachView and detachView bind it to each new
     * view.
     */
    internal val presenter = VideoRoomPresenter()
    /**
     * Both are set in initView and read with safe calls, so presenter callbacks that come with no
     * view change nothing.
     */
    private var messageView: TextView? = null
    private var directorView: TextView? = null

    fun setCallback(callback: Callback) {
        this.callback = callback
    }

    override fun provideLayout(): Int = R.layout.fragment_video_room

    override fun initView(rootView: View) {
        // With no arguments or no room id, the format gets an empty string instead of null.
        rootView.findViewById<TextView>(R.id.video_room_tv_channel).text =
            getString(R.string.video_room_live_in, arguments?.getString(RoomConstants.ROOM_KEY_ROOM_ID) ?: "")
        rootView.findViewById<View>(R.id.video_room_btn_switch).setOnClickListener { callback?.onSwitchCamera() }
        rootView.findViewById<View>(R.id.video_room_btn_mirror).setOnClickListener { callback?.onMirrorClick() }
        rootView.findViewById<View>(R.id.video_room_btn_beauty).setOnClickListener { callback?.onBeautyClick() }
        rootView.findViewById<View>(R.id.video_room_btn_close).setOnClickListener { handleBackPressed() }
        messageView = rootView.findViewById(R.id.video_room_tv_message)
        directorView = rootView.findViewById(R.id.video_room_tv_director)
        // The view is attached before the join starts, so whatever the join reports has a view to
        // go to.
        presenter.attachView(this)
        presenter.joinChannel(arguments)
    }

    override fun getRoomId(): String? = arguments?.getString(RoomConstants.ROOM_KEY_ROOM_ID)

    override fun getViewContext(): Context? = context

    /** The room could not be joined (the live controls stay; the room's messages do not come). */
    override fun showError(type: ErrorType, msg: String) {
        // An empty message falls back to the generic join-failed text, so a toast always appears.
        ToastUtils2.showToast(msg.ifEmpty { getString(R.string.video_room_join_failed) })
    }

    /** The director seat: the anchor on it, or no one. */
    override fun showDirector(seat: SeatBean) {
        // A seat with no user clears the label.
        directorView?.text = seat.user?.username ?: ""
    }

    /** The room's latest message with a text (chat, a greeting, a notice) over the preview. */
    override fun showChatMessage(message: MessageBean) {
        val text = message.msg?.msg
        // A message with null or empty text leaves the last shown line as it was.
        if (!text.isNullOrEmpty()) {
            // With a sender the line reads "name：text" with a full-width colon, for example
            // "Ann：hi"; without a sender it shows the text alone.
            messageView?.text = message.user?.username?.let { "$it：$text" } ?: text
        }
    }

    /** A gift someone sent in the room. */
    override fun showGiftMessage(message: MessageBean) {
        // Gifts overwrite the same line as chat, and a missing user or gift name becomes an empty
        // string.
        messageView?.text = getString(R.string.video_room_gift, message.user?.username ?: "", message.gift?.name ?: "")
    }

    override fun onDestroyView() {
        // The room is left first and the presenter detached next, both before the base class tears
        // the view down.
        presenter.leaveChannel(true)
        presenter.detachView()
        super.onDestroyView()
    }

    /** Back while live ends the show: the screen's finish stops it on the server and leaves. */
    fun handleBackPressed() {
        // Does nothing when the fragment is not attached to an activity.
        activity?.finish()
    }
}
