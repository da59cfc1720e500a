/*
 * Receives the loaded thumbnail on the main thread and sends the WeChat share directly, as either
 * a mini program card or a web link.
 */
package com.draretec.voice.share.util

import android.app.Activity
import com.draretec.voice.baselib.BaseApplication
import com.draretec.voice.baselib.util.LogUtils2
import io.reactivex.functions.Consumer

class ThumbShareConsumer(private val platform:String, private val isVideoRoom: Boolean, private val activity:Activity, private val url:String, private val title:String, private val desc:String, private val room:String) : Consumer<ByteArray> {
    override fun accept(t: ByteArray) {
        onThumbReady(t)
    }

    fun onThumbReady(bs: ByteArray) {
        LogUtils2.e("wx  size " + bs.size)
        // A mini program goes out only for plain WeChat chat outside video rooms in the Letv
        // channel; every other case is a web link, sent to Moments unless the platform is weixin.
        if (BaseApplication.isLetvChannel()) {
            if (platform == ShareUtils.platform_weixin && !isVideoRoom) {
                ShareUtils.shareMiniApp(activity, room, title, desc, bs, url)
            } else {
                ShareUtils.shareWxUrl(activity, title, desc, bs, url, platform != ShareUtils.platform_weixin)
            }
        } else {
            ShareUtils.shareWxUrl(activity, title, desc, bs, url, platform != ShareUtils.platform_weixin)
        }
    }
}
