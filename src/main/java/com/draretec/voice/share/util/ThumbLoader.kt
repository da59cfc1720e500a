/*
 * Rx source that loads the share thumbnail as bytes and emits one value without completing.
 */
package com.draretec.voice.share.util

import com.draretec.voice.baselib.BaseApplication
import com.draretec.voice.baselib.util.ImageLoader
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

class ThumbLoader(private val platform:String, private val isVideoRoom: Boolean, private val path:String) : ObservableOnSubscribe<ByteArray> {
    override fun subscribe(emitter: ObservableEmitter<ByteArray>) {
        emitter.onNext(
                if (platform == ShareUtils.platform_weixin && BaseApplication.isLetvChannel() && !isVideoRoom) {
                    ImageLoader.getBitmapSmallBytes(path)
                }else{
                    ImageLoader.getBitmapBytes(path, 150, 150)
                })
    }
}
