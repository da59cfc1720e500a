/*
 * Reports the soft keyboard height to an observer through a zero-width, full-height popup shown
 * over the activity's content view. The keyboard resizes this popup's window. Each global layout
 * pass on its view compares the display height with the bottom of the visible frame, and any
 * changed value is passed on with the current orientation. Call start once the content view has a
 * window token, set the observer, and call close to stop callbacks.
 */
package com.draretec.voice.baselib.provider

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.graphics.Point
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.PopupWindow
import com.draretec.voice.baselib.R
import com.draretec.voice.baselib.util.LogUtils2

/**
 * Measures the soft keyboard height through an invisible, full-height popup window.
 */
class KeyboardHeightProvider(private val activity: Activity) : PopupWindow(activity) {
    private var observer: KeyboardHeightObserver? = null
    private var keyboardPortraitHeight = 0
    private var keyboardLandscapeHeight = 0
    private val popupView: View? = (activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(R.layout.layout_base_popupwindow, null, false)
    private val parentView: View = activity.findViewById(android.R.id.content)
    /**
     * Holds the last computed height; a layout pass that yields the same value returns early
     * without notifying.
     */
    private var lastHeight = -10000000;

    init {
        contentView = popupView
        // ADJUST_RESIZE with INPUT_METHOD_NEEDED lets the keyboard shrink this window; zero width
        // shows nothing, while MATCH_PARENT height spans the screen.
        softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE or WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
        inputMethodMode = PopupWindow.INPUT_METHOD_NEEDED
        width = 0
        height = WindowManager.LayoutParams.MATCH_PARENT

        popupView!!.viewTreeObserver.addOnGlobalLayoutListener {
            if (popupView != null) {
                handleOnGlobalLayout()
            }
        }
    }

    private fun getScreenOrientation(): Int {
        val resources = activity.resources
        return resources.configuration.orientation
    }

    fun start() {
        LogUtils2.log("keyboardHeightProvider", "isShowing = $isShowing   parentView.windowToken =${parentView.windowToken}")
        // showAtLocation needs the content view's window token, so start does nothing before
        // attachment and is ignored while already showing.
        if (!isShowing && parentView.windowToken != null) {
            setBackgroundDrawable(ColorDrawable(0))
            showAtLocation(parentView, Gravity.NO_GRAVITY, 0, 0)
        }
    }

    fun close() {
        observer = null
        dismiss()
    }

    fun setKeyboardHeightObserver(observer: KeyboardHeightObserver?) {
        this.observer = observer
    }

    private fun handleOnGlobalLayout() {
        val screenSize = Point()
        val windowManager = activity.windowManager
        windowManager.defaultDisplay.getSize(screenSize)
        val rect = Rect()
        popupView!!.getWindowVisibleDisplayFrame(rect)
        val orientation = getScreenOrientation()
        // For example, a 1920 pixel display with a visible frame ending at 1200 gives 720 in
        // portrait, which is stored as the portrait height; a frame ending at 1920 gives 0, which
        // notifies 0 and keeps the stored heights.
        val keyboardHeight = screenSize.y - rect.bottom
        if (lastHeight == keyboardHeight) return else lastHeight = keyboardHeight
        LogUtils2.log("### keyboardPortraitHeight = $keyboardHeight")
        if (keyboardHeight == 0) {
            notifyKeyboardHeightChanged(0, orientation)
        } else if (orientation != Configuration.ORIENTATION_PORTRAIT) {
            // Any orientation other than portrait, including undefined, is stored as landscape.
            keyboardLandscapeHeight = keyboardHeight
            notifyKeyboardHeightChanged(keyboardLandscapeHeight, orientation)
        } else {
            keyboardPortraitHeight = keyboardHeight
            notifyKeyboardHeightChanged(keyboardPortraitHeight, orientation)
        }
    }

    private fun notifyKeyboardHeightChanged(height: Int, orientation: Int) {
        if (observer != null) {
            observer!!.onKeyboardHeightChanged(height, orientation)
        }
    }

}
