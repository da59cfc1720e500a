/*
 * Turns UMeng share outcomes into calls on the optional SharedCallBack plus a toast naming the
 * platform. Each outcome first notifies the callback, then picks a toast by platform; platforms
 * other than WeChat, Moments, Weibo, QQ and Qzone get no toast. Start, result and cancel are
 * logged at debug level, while errors are not logged and their Throwable is dropped.
 */
package com.draretec.voice.share.util

import com.draretec.voice.baselib.util.LogUtils2
import com.draretec.voice.baselib.util.ToastUtils2
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.bean.SHARE_MEDIA.QQ
import com.umeng.socialize.bean.SHARE_MEDIA.QZONE
import com.umeng.socialize.bean.SHARE_MEDIA.SINA
import com.umeng.socialize.bean.SHARE_MEDIA.WEIXIN
import com.umeng.socialize.bean.SHARE_MEDIA.WEIXIN_CIRCLE

class ShareResultListener(private val callback: ShareUtils.SharedCallBack?) : UMShareListener {
    /**
     * Start only logs; it neither notifies the callback nor shows a toast.
     */
    override fun onStart(platform: SHARE_MEDIA) {
        LogUtils2.debug("share onStart " + platform)
    }

    override fun onResult(platform: SHARE_MEDIA) {
        LogUtils2.debug("share onResult " + platform)
        // The callback runs before the toast and is skipped when null, so callers may pass none.
        callback?.onSuccess()
        when (platform) {
            WEIXIN -> {
                ToastUtils2.showToast("微信分享成功")
            }
            WEIXIN_CIRCLE -> {
                ToastUtils2.showToast("朋友圈分享成功")
            }
            SINA -> {
                ToastUtils2.showToast("微博分享成功")
            }
            QQ -> {
                ToastUtils2.showToast("QQ分享成功")
            }
            QZONE -> {
                ToastUtils2.showToast("QQ空间分享成功")
            }
            else -> {}
        }

    }

    override fun onError(platform: SHARE_MEDIA, t: Throwable) {
        // Only the failure is signalled; the Throwable itself is not forwarded to the callback.
        callback?.onFailed()
        when (platform) {
            WEIXIN -> {
                ToastUtils2.showToast("微信分享失败")
            }
            WEIXIN_CIRCLE -> {
                ToastUtils2.showToast("朋友圈分享失败")
            }
            SINA -> {
                ToastUtils2.showToast("微博分享失败")
            }
            QQ -> {
                ToastUtils2.showToast("QQ分享失败")
            }
            QZONE -> {
                ToastUtils2.showToast("QQ空间分享失败")
            }
            else -> {}
        }
    }

    override fun onCancel(platform: SHARE_MEDIA) {
        LogUtils2.debug("share onCancel " + platform)
        // Cancel has its own callback method, kept apart from onFailed.
        callback?.onCancel()
        when (platform) {
            WEIXIN -> {
                ToastUtils2.showToast("微信分享取消")
            }
            WEIXIN_CIRCLE -> {
                ToastUtils2.showToast("朋友圈分享取消")
            }
            SINA -> {
                ToastUtils2.showToast("微博分享取消")
            }
            QQ -> {
                ToastUtils2.showToast("QQ分享取消")
            }
            QZONE -> {
                ToastUtils2.showToast("QQ空间分享取消")
            }
            else -> {}
        }
    }
}
