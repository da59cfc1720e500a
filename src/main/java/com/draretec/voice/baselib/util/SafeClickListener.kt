/*
 * Debounces clicks by comparing the time since boot with the time of the last click it passed on.
 */
package com.draretec.voice.baselib.util

import android.os.SystemClock
import android.view.View

/**
 * Passes a click on only when defaultInterval ms have gone by since the last one it passed.
 */
class SafeClickListener(
        private var defaultInterval: Int = 500,
        private val onSafeCLick: (View) -> Unit
) : View.OnClickListener {

    private var lastTimeClicked: Long = 0

    override fun onClick(v: View) {
        if (SystemClock.elapsedRealtime() - lastTimeClicked < defaultInterval) {
            return
        }
        // Only passed clicks update the time, so taps inside the interval never extend the wait.
        lastTimeClicked = SystemClock.elapsedRealtime()
        onSafeCLick(v)
    }
}
