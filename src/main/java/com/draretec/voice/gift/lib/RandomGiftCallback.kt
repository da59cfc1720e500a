/*
 * Starts a parsed random-gift animation on the manager's gift view and fills the animation's
 * numbered slots with the icons of the gifts that came out of it. The icons load asynchronously,
 * so the animation may already be running when an icon is set. On a parse error, the manager's
 * showing flag and view are reset and its audio player is released, so the next gift can play.
 */
package com.draretec.voice.gift.lib

import android.graphics.Bitmap
import android.view.View
import com.draretec.voice.baselib.util.ImageLoader
import com.draretec.voice.message.center.lib.bean.GiftBean
import com.opensource.svgaplayer.SVGADrawable
import com.opensource.svgaplayer.SVGADynamicEntity
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.InputStream

/**
 * Plays a random gift (category 3) once its animation is parsed: the gifts that came out of it
 * (extraGifts) are shown in the animation's "gift_1", "gift_2", ... slots; the stream is closed
 * either way.
 */
class RandomGiftCallback(
        private val fileList: List<File>,
        private val extraGifts: List<GiftBean>,
        private val stream: InputStream,
        private val manager: SyGiftManager,
        private val gift: GiftBean
) : SVGAParser.ParseCompletion {

    override fun onComplete(videoItem: SVGAVideoEntity) {
        val dynamic = SVGADynamicEntity()
        // Slot names start at 1: the first extra gift goes to "gift_1" and the third to "gift_3".
        // Gifts without an icon leave their slot empty.
        extraGifts.forEachIndexed { index, extra ->
            val icon = extra.icon
            if (!icon.isNullOrEmpty()) {
                // The bitmap is fetched on an IO thread and set on the main thread. A failure is
                // only logged, through the receiver's avatar handler.
                Observable.create<Bitmap> { it.onNext(ImageLoader.getBitmap(icon)) }
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({ dynamic.setDynamicImage(it, "gift_${index + 1}") }, receiverAvatarError)
            }
        }
        manager.giftView.visibility = View.VISIBLE
        // The drawable holds the same dynamic entity the icon subscriptions write into.
        manager.giftView.setImageDrawable(SVGADrawable(videoItem, dynamic))
        manager.giftView.startAnimation()
        // The stream is closed only after the parsed animation has been handed to the view.
        stream.close()
    }

    override fun onError() {
        // Clearing the flag lets the manager accept the next gift after a failed parse.
        manager.mGiftShowing = false
        manager.giftView.visibility = View.GONE
        stream.close()
        manager.animationAudioPlayer.release()
    }
}
