/*
 * No-argument function that shows a "live stream paused" toast.
 */
package com.draretec.video.lib.ui.view

import com.draretec.voice.baselib.util.ToastUtils2 as Toaster

internal object PausedNotifier : () -> Unit {
    override fun invoke() {
        Toaster.show("直播已暂停")
    }
}
