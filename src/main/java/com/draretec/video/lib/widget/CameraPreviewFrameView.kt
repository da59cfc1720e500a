/*
 * Extends GLSurfaceView to turn touches on the preview into zoom and tap callbacks. Both
 * constructors build a GestureDetector and a ScaleGestureDetector. onTouchEvent gives each event
 * to the gesture detector first, and passes it to the scale detector only when the gesture
 * detector does not consume it. Pinch scale is accumulated, clamped to 0.01–1.0 and forwarded to
 * the Listener set through setListener, when one is set.
 */
package com.draretec.video.lib.widget

import android.content.Context
import android.opengl.GLSurfaceView
import android.util.AttributeSet
import android.util.Log
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector

//
// Customized GLSurfaceView used for capture preview and gesture action
//
class CameraPreviewFrameView : GLSurfaceView {
    interface Listener {
        /**
         * Called when scale change. Scale value normalized to 0.0 - 1.0
         */
        fun onZoomValueChanged(newZoomValue: Float): Boolean

        /**
         * Called when single tap.
         */
        fun onSingleTapUp(event: MotionEvent): Boolean
    }

    private var mListener: Listener? = null
    private var mScaleDetector: ScaleGestureDetector? = null
    private var mGestureDetector: GestureDetector? = null
    /**
     * Always returns false, so a tap is never reported as consumed and onTouchEvent still hands
     * the event to the scale detector.
     */
    private val mGestureListener = object : GestureDetector.SimpleOnGestureListener() {
        override fun onSingleTapUp(event: MotionEvent): Boolean {
            if (mListener != null) {
                mListener!!.onSingleTapUp(event)
            }
            return false
        }
    }
    private val mScaleListener = object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        // Kept across pinches and never reset, so each new pinch continues from the last zoom
        // instead of from 1.0.
        private var scaleFactor = 1.0f
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            scaleFactor *= detector.scaleFactor
            // Example: at 0.8, a step of 1.5 gives 1.2 and is clamped to 1.0; a step of 0.01 gives
            // 0.008 and is raised to 0.01.
            scaleFactor = Math.max(0.01f, Math.min(scaleFactor, 1.0f))
            return if (mListener != null)
                mListener!!.onZoomValueChanged(scaleFactor)
            else
                false
        }

        // Returning true lets the detector keep calling onScale for this gesture.
        override fun onScaleBegin(detector: ScaleGestureDetector): Boolean {
            return true
        }
    }

    fun setListener(listener: Listener) {
        mListener = listener
    }

    private fun initialize(context: Context) {
        Log.i(TAG, "initialize")
        mScaleDetector = ScaleGestureDetector(context, mScaleListener)
        mGestureDetector = GestureDetector(context, mGestureListener)
    }

    constructor(context: Context) : super(context) {
        initialize(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initialize(context)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        var eventConsumed = false
        if (mGestureDetector != null && !mGestureDetector!!.onTouchEvent(
                event
            )
        ) {
            eventConsumed = if (mScaleDetector != null) {
                mScaleDetector!!.onTouchEvent(event)
            } else {
                false
            }
        }
        return eventConsumed
    }

    companion object {
        private val TAG = "CameraPreviewFrameView"
    }
}
