package com.draretec.voice.gift.lib

import android.content.Context
import android.view.View
import com.draretec.voice.baselib.bean.SyUserBean
import com.opensource.svgaplayer.SVGAImageView

/**
 * Shows a user's vehicle in an SVGAImageView (the dress-prop preview). The vehicle animations
 * (SVGA files fetched by SyVehicleLoader, still pending) are not played here: the view is shown
 * for the vehicle and hidden again when stopped.
 */
class SyVehicleManager(private val context: Context) {

    private var vehicleView: SVGAImageView? = null

    fun showVehicle(propid: Int, user: SyUserBean, view: SVGAImageView) {
        vehicleView = view
        view.visibility = View.VISIBLE
    }

    fun stopAnimation() {
        vehicleView?.stopAnimation(false)
    }

    /** Removes the shown vehicle. */
    fun clear() {
        vehicleView?.stopAnimation(true)
        vehicleView?.visibility = View.GONE
    }

    fun release() {
        clear()
        vehicleView = null
    }
}
