/*
 * Emits the decoded icon once and completes, or emits one error; the download runs on whatever
 * thread subscribes.
 */
package com.draretec.voice.voice.lib.adapter

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.draretec.voice.message.center.lib.bean.GiftBean
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import java.net.URL

/**
 * Loads the icon of a gift won in a game (off the main thread) for its message row.
 */
class GiftSubscriber(private val gift: GiftBean) : ObservableOnSubscribe<Bitmap> {
    override fun subscribe(emitter: ObservableEmitter<Bitmap>) {
        try {
            // use closes the stream even if decoding throws; decodeStream returns null for data it
            // can't decode.
            val bitmap = URL(gift.icon).openStream().use { BitmapFactory.decodeStream(it) }
            if (bitmap != null) {
                emitter.onNext(bitmap)
                emitter.onComplete()
            } else {
                // A null bitmap becomes an error, so subscribers always get an outcome.
                emitter.onError(IllegalStateException("no gift icon: ${gift.icon}"))
            }
        } catch (e: Exception) {
            emitter.onError(e)
        }
    }
}
