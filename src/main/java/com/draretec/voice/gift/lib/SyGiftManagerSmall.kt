/*
 * Shows gift messages one at a time in a small banner inflated into a host view, and queues the
 * gifts that arrive while a banner is visible. `showGift` adds messages to a locked list. A 100 ms
 * poller started by `run` takes the head of that list whenever nothing is showing and passes it to
 * `showGiftView`. While a banner is visible, the poller instead checks whether the next message
 * repeats the current one as a combo, and if so hands it to `showGiftCombo`. Each display is an
 * RxJava chain that hides the banner about two seconds after it starts and clears `mGiftShowing`,
 * which lets the poller move on.
 */
package com.draretec.voice.gift.lib

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.ImageView
import android.widget.RelativeLayout
import com.draretec.voice.baselib.util.ImageLoader
import com.draretec.voice.baselib.util.LogUtils2
import com.draretec.voice.baselib.widget.ColorFulTextView
import com.draretec.voice.message.center.lib.bean.MessageBean
import com.vanniktech.emoji.EmojiTextView
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class SyGiftManagerSmall{

    /**
     * The view fields are bound in `showInParent`, so that call must come before any gift is
     * displayed.
     */
    private lateinit var mLayoutRoot: RelativeLayout
    private lateinit var giftView: ImageView //礼物icon
    private lateinit var mTvSender: EmojiTextView //发送礼物的人
    private lateinit var mTvReceiver: EmojiTextView //收礼物的人
    private lateinit var mPlusNumber: ColorFulTextView
    private lateinit var mPlusIcon: ColorFulTextView
    /**
     * Holds the 100 ms polling subscription; `run` and `destroy` dispose it.
     */
    private var mTimerTask: Disposable? = null
    /**
     * Holds the subscription for the banner on screen; `resetCurrent` cancels it before a combo
     * replaces it.
     */
    private var mCurrentTask: Disposable? = null
    /**
     * True from the moment a display chain subscribes until its two-second timer or an error hides
     * the banner; the poller dequeues new gifts only while this is false.
     */
    private var mGiftShowing = false
    private var mCurrentGift: MessageBean? = null
    private val TAG = "SyGiftManager"
    private val waitShowGiftsLock = 1
    private val waitShowGifts = mutableListOf<MessageBean>()
    private val mGiftMap = mutableMapOf<String, Int>()
    /**
     * The slide-in starts one full banner width to the left of its resting place and moves to
     * offset 0 over 300 ms; only first-time displays play it, combo updates do not.
     */
    private val mTransAnimation by lazy {
        TranslateAnimation(
                Animation.RELATIVE_TO_SELF, -1f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f).apply {
            duration = 300
        }
    }
    private lateinit var mContext: Context

    /**
     * Passing `parent` to `inflate` attaches the layout and returns the parent itself, so the
     * lookups below search the parent's hierarchy.
     */
    fun showInParent(context : Context,parent: ViewGroup) {
        mContext = context
        val view = LayoutInflater.from(context).inflate(R.layout.layout_small_gift_show, parent)
        mLayoutRoot = view.findViewById(R.id.layout_gift_show_root)
        giftView = view.findViewById(R.id.layout_gift_show_iv)
        mTvSender = view.findViewById(R.id.layout_gift_show_sender)
        mTvReceiver = view.findViewById(R.id.layout_gift_show_receiver)
        mPlusNumber = view.findViewById(R.id.gift_plus_number)
        mPlusIcon = view.findViewById(R.id.gift_plus)
        run()
    }

    /**
     * An immediate gift goes to the head of the queue, so it is next to show; for example, with
     * queue [A, B], `showGift(C, true)` gives [C, A, B].
     */
    fun showGift(giftMsg: MessageBean, immediateShow: Boolean = false) {
        synchronized(waitShowGiftsLock){
            if (immediateShow) {
                waitShowGifts.add(0, giftMsg)
            } else {
                waitShowGifts.add(giftMsg)
            }

        }
    }


    /**
     * Disposes any earlier poller first, so repeated calls leave only one timer reading the queue.
     */
    fun run() {
        mTimerTask?.run {
            if(!isDisposed){
                dispose()
            }
        }
        mTimerTask = Observable.interval(100, TimeUnit.MILLISECONDS)
                .subscribe({
                    if (waitShowGifts.size > 0 && !mGiftShowing) {
                        // The queue head is removed under the same lock that `showGift` uses for
                        // inserts.
                        val gift = synchronized(waitShowGiftsLock) {
                            waitShowGifts.removeAt(0)
                        }
                        gift?.run {
                            showGiftView(gift)
                        }
                    } else if (waitShowGifts.size > 0 && mGiftShowing) {
                        // same sender, receiver and gift with combo enabled: continue the current display
                        synchronized(waitShowGiftsLock) {
                            // Peeks without removing; the head leaves the queue only if it
                            // continues the current gift, otherwise it waits for the current
                            // banner to end.
                            val nextGift = waitShowGifts[0]
                            mCurrentGift?.run {
                                // A combo needs the same sender id, receiver id and gift id as the
                                // banner on screen, and the next gift must have `isCombo` set to
                                // true.
                                if (user?.userid == nextGift?.user?.userid &&
                                        receiver?.userid == nextGift?.receiver?.userid &&
                                        gift?.giftid == nextGift?.gift?.giftid &&
                                        nextGift?.gift?.isCombo == true) {
                                    waitShowGifts.removeAt(0)
                                    nextGift?.run {
                                        showGiftCombo(nextGift)
                                    }
                                }
                            }
                        }
                    }
                }, { err ->
                    (err as java.lang.Throwable).printStackTrace()
                    // On a polling error the trace is printed and polling restarts with a fresh
                    // interval.
                    run()
                })
    }

    /**
     * Stops polling, cancels the running display and, if a banner is up, hides it and clears the
     * current gift state.
     */
    fun destroy() {
        mTimerTask?.run {
            if (!isDisposed) {
                dispose()
            }
        }
        resetCurrent()
        if (mGiftShowing) {
            mGiftShowing = false
            mCurrentGift = null
            mLayoutRoot.visibility = View.GONE
            mLayoutRoot.clearAnimation()
        }
    }

    private fun resetCurrent() {
        mCurrentTask?.run {
            if (!isDisposed) {
                dispose()
            }
        }
    }


    /**
     * `Flowable.just` emits the gift once. `zipWith` pairs that emission with the first tick of a
     * 2000 ms interval, so `onNext` fires about two seconds after subscription and then hides the
     * banner.
     */
    private fun showGiftView(gift: MessageBean) {
        mCurrentTask = Flowable.just(gift)
                .onBackpressureLatest()
                .doOnSubscribe {
                    mGiftShowing = true
                    mCurrentGift = gift
                    mTvSender.text = gift.user?.username
                    mTvReceiver.text = gift.receiver?.username

                    val iconUrl = gift.gift?.icon ?: ""
                    ImageLoader.showImg(iconUrl, giftView, R.drawable.base_default_gift_bg)

                    gift?.gift?.apply {
                        // The multiplier badge appears only for counts above one; for example,
                        // `nums` = 1 hides it and `nums` = 10 shows "10".
                        if (nums > 1) {
                            mPlusIcon.visibility = View.VISIBLE
                            mPlusNumber.visibility = View.VISIBLE
                            mPlusNumber.text = "${nums}"
                        } else {
                            mPlusIcon.visibility = View.GONE
                            mPlusNumber.visibility = View.GONE
                        }

                    }
                    mLayoutRoot.visibility = View.VISIBLE
                    mLayoutRoot.startAnimation(mTransAnimation)
                }.subscribeOn(AndroidSchedulers.mainThread())
                .onBackpressureLatest()
                .zipWith(Flowable.interval(2000, TimeUnit.MILLISECONDS), BiFunction { t1, _: Long -> t1 })
                .subscribeOn(Schedulers.io())
                .onBackpressureLatest()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // Both the success and error paths reset `mGiftShowing` and `mCurrentGift`, so
                    // the poller can take the next gift after either outcome.
                    mGiftShowing = false
                    mCurrentGift = null
                    mLayoutRoot.visibility = View.GONE
                    mLayoutRoot.clearAnimation()

                }, {
                    mGiftShowing = false
                    mCurrentGift = null
                    mLayoutRoot.visibility = View.GONE
                    mLayoutRoot.clearAnimation()
                    LogUtils2.e(it)
                })
    }

    /**
     * Cancels the running display and starts a new two-second timer. The visible banner stays up,
     * only its count changes, and it hides two seconds after the last combo.
     */
    private fun showGiftCombo(gift: MessageBean) {
        LogUtils2.log("showGiftCombo $gift")
        resetCurrent()
        mCurrentTask = Flowable.just(gift)
                .onBackpressureLatest()
                .doOnSubscribe {
                    mGiftShowing = true
                    mCurrentGift = gift
                    val currentGift = gift?.gift
                    // The badge always shows on a combo, whatever the count; for example, a banner
                    // showing 3 followed by a matching combo with `nums` = 5 changes the label to
                    // "5".
                    currentGift?.apply {
                        mPlusIcon.visibility = View.VISIBLE
                        mPlusNumber.visibility = View.VISIBLE
                        mPlusNumber.text = "${nums}"
                    }
                    mLayoutRoot.visibility = View.VISIBLE
                    // Clears any animation in progress, so a combo does not replay the slide-in.
                    mLayoutRoot.clearAnimation()
                }.subscribeOn(AndroidSchedulers.mainThread())
                .onBackpressureLatest()
                .zipWith(Flowable.interval(2000, TimeUnit.MILLISECONDS), BiFunction { t1, _: Long -> t1 })
                .subscribeOn(Schedulers.io())
                .onBackpressureLatest()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    mGiftShowing = false
                    mCurrentGift = null
                    mLayoutRoot.visibility = View.GONE
                    mLayoutRoot.clearAnimation()
                }, {
                    mGiftShowing = false
                    mCurrentGift = null
                    mLayoutRoot.visibility = View.GONE
                    mLayoutRoot.clearAnimation()
                    LogUtils2.e(it)
                })
    }
}
