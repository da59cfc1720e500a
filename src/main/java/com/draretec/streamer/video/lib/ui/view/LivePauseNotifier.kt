/*
 * Zero-argument function that shows the "live paused" toast each time it is invoked.
 */
package com.draretec.streamer.video.lib.ui.view

import com.draretec.voice.baselib.util.ToastUtils2

internal object LivePauseNotifier : () -> Unit {
    override fun invoke() {
        showPausedToast()
    }

    private fun showPausedToast() {
        ToastUtils2.showToast("直播已暂停")
    }
}
