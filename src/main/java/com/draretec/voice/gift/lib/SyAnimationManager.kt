/*
 * Queues gift and join-channel messages and plays their animations one at a time in a single SVGA
 * view. showInParent must run before run(), because the polling loop hands mAnimationView to the
 * two playback managers. showAnimation feeds a lock-guarded list, and every 300 ms a tick takes
 * the head of that list only when neither manager reports it is showing. destroy stops the polling
 * and shuts down both managers.
 */
package com.draretec.voice.gift.lib

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import com.opensource.svgaplayer.SVGAImageView
import com.draretec.voice.baselib.util.LogUtils2
import com.draretec.voice.message.center.lib.bean.MessageBean
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class SyAnimationManager(context: Context) {

    private lateinit var mAnimationView: SVGAImageView
    private var mTimerTask: Disposable? = null
    private val TAG = "SyGiftManager"
    private val mContext = context

    /**
     * This is the monitor that both the add and the removeAt calls synchronize on.
     */
    private val waitShowAnimationLock = 1
    private val waitShowAnimations = mutableListOf<MessageBean>()

    /**
     * 礼物动画播放管理者
     */
    private val giftManager: SyGiftManager = SyGiftManager(context)

    /**
     * 坐骑动画管理者
     */
    private val vehicleManager: SyVehicleManager = SyVehicleManager(context)

    companion object {

        fun load() {
            SyVehicleLoader.getPropList()
            SyAvatarBoxLoader.getPropList()
            SyGiftLoader.start()
            SyEmojiLoader.getEmojiList()
        }


    }

    /**
     * 绑定View
     */
    fun showInParent(parent: ViewGroup) {
        mAnimationView = LayoutInflater.from(mContext).inflate(R.layout.layout_gift_show, parent).findViewById(R.id.layout_gift_show_iv)
        mAnimationView.loops = 1
    }

    /**
     * 添加动画到播放队列
     */
    fun showAnimation(giftMsg: MessageBean, immediateShow: Boolean = false) {
        synchronized(waitShowAnimationLock) {
            if (immediateShow) {
                // An immediate message goes to the head of the list, so the next free tick plays
                // it before anything already queued.
                waitShowAnimations.add(0, giftMsg)
            } else {
                waitShowAnimations.add(giftMsg)
            }
        }
    }

    fun run() {
        // Disposes any earlier loop, so that calling run() again, including the restart from the
        // error handler, does not leave two timers polling.
        if (mTimerTask?.isDisposed == false) {
            mTimerTask?.dispose()
        }

        /**
         * 轮询查询是否有动画要显示
         */
        mTimerTask = Flowable
                .interval(300, TimeUnit.MILLISECONDS)
                .map {
                    var animationUIBean: MessageBean? = null

                    if (waitShowAnimations.size > 0 && !isShowing()) {
                        // 动画队列里有任务，并且当前动画没在显示
                        synchronized(waitShowAnimationLock) {
                            animationUIBean = waitShowAnimations.removeAt(0)
                        }
                        LogUtils2.log(TAG, "有礼物要显示 ${animationUIBean}")

                    }
                    // When nothing is dequeued, a new MessageBean is emitted in its place, and the
                    // filter below passes only items whose action is non-empty.
                    animationUIBean ?: MessageBean()
                }
                .filter {
                    it.action.isNotEmpty()
                }
                .onBackpressureBuffer(100)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    it?.run {
                        // Only these two actions start an animation; a dequeued message with any
                        // other non-empty action is dropped.
                        when (action) {
                            "userJoinChannel" -> {
                                vehicleManager.showGiftView(this, mAnimationView)
                            }
                            "sendGift" -> {
                                giftManager.showGiftView(this, mAnimationView)
                            }
                        }
                    }
                }, {
                    (it as java.lang.Throwable).printStackTrace()
                    // After any error the loop is rebuilt by calling run() again.
                    run()
                })
    }

    private fun isShowing(): Boolean {
        // No new message is taken from the queue while either manager reports that it is showing,
        // since both managers draw into the same view.
        return giftManager.isShowing() || vehicleManager.isShowing()
    }

    /**
     * Polling stops before the managers are shut down, so no further message is dispatched to
     * them; messages still queued remain in the list.
     */
    fun destroy() {
        if (mTimerTask?.isDisposed == false) {
            mTimerTask?.dispose()
        }

        giftManager.cancelCurrentTask()
        vehicleManager.destroy()
    }


}
