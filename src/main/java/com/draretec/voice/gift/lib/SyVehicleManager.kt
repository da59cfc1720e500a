/*
 * Plays a room entrant's vehicle as a series of still frames in an SVGAImageView. showGiftView
 * looks up the user's vehicle prop through SyVehicleLoader, sorts its downloaded frame images by
 * number and posts one per 100 ms on the main thread, followed by a post that hides the view.
 * showVehicle only makes the view visible and remembers it for stopAnimation, clear and release.
 * destroy drops the pending posts before the view is released.
 */
package com.draretec.voice.gift.lib

import android.content.Context
import android.view.View
import android.net.Uri
import android.os.Handler
import android.os.Looper
import com.draretec.voice.baselib.bean.SyUserBean
import com.draretec.voice.message.center.lib.bean.MessageBean
import com.opensource.svgaplayer.SVGAImageView

/**
 * Shows a user's vehicle in an SVGAImageView (the dress-prop preview). The vehicle animations
 * (SVGA files fetched by SyVehicleLoader) are not played here: the view is shown
 * for the vehicle and hidden again when stopped.
 */
class SyVehicleManager(private val context: Context) {

    private var vehicleView: SVGAImageView? = null

    fun showVehicle(propid: Int, user: SyUserBean, view: SVGAImageView) {
        vehicleView = view
        view.visibility = View.VISIBLE
    }

    fun stopAnimation() {
        // With false the view keeps its current frame; clear passes true to clear it.
        vehicleView?.stopAnimation(false)
    }

    /** Removes the shown vehicle. */
    fun clear() {
        vehicleView?.stopAnimation(true)
        // The view is hidden but kept, so the next show can reuse it.
        vehicleView?.visibility = View.GONE
    }

    fun release() {
        clear()
        vehicleView = null
    }

    /**
     * On the main looper, so every posted frame and the final clear change the view on the UI
     * thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    private var showing = false

    /**
     * The vehicle of a user entering the room (messageBean.user): its frames, downloaded by
     * SyVehicleLoader, one every 100 ms; nothing when the user has none or it is not downloaded yet.
     */
    fun showGiftView(messageBean: MessageBean, view: SVGAImageView) {
        // Nothing is shown unless the user has a vehicle prop whose frames are already unzipped
        // and include at least one image.
        val user = messageBean.user ?: return
        val prop = SyVehicleLoader.getPropBean(user.vehicle) ?: return
        if (!SyVehicleLoader.hasUnZiped(prop)) return
        val frames = SyVehicleLoader.getPropLocalPath(prop).listFiles()
                ?.filter { it.name.endsWith(".png") || it.name.endsWith(".jpg") }
                ?.sortedWith(KFileComparator()) ?: return
        if (frames.isEmpty()) return
        showVehicle(user.vehicle, user, view)
        showing = true
        // Frame i is drawn at i * 100 ms: five frames draw at 0, 100, 200, 300 and 400 ms.
        frames.forEachIndexed { i, file ->
            handler.postDelayed({ view.setImageURI(Uri.fromFile(file)) }, i * 100L)
        }
        // Posted at size * 100 ms, 500 ms for five frames, so the last frame stays up for a full
        // 100 ms before the view is hidden.
        handler.postDelayed({
            showing = false
            clear()
        }, frames.size * 100L)
    }

    /**
     * True from the first frame until the clear post runs or destroy is called.
     */
    fun isShowing(): Boolean = showing

    fun destroy() {
        // Pending frames are dropped first, since they hold the view directly and would keep
        // drawing into it.
        handler.removeCallbacksAndMessages(null)
        showing = false
        release()
    }
}
