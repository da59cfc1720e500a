/*
 * Plays a gift effect from a MessageBean on an SVGAImageView, choosing one of four paths.
 * showGiftView resolves the gift, using SyGiftLoader's cached bean when the message carries no
 * animation, and requires the gift's files to be unzipped locally. It then dispatches: category 3
 * goes to showRandowGift, ids in the stored directional lists go to showDirectionalGift, a folder
 * holding an .svga file goes to playSVGA, and any other folder's image frames are shown one by one
 * through an Rx pipeline. mGiftShowing is the shared busy flag that dispatch sets and the finish
 * and failure branches clear. giftView is assigned only by showGiftView, so that call must come
 * before anything that draws.
 */
package com.draretec.voice.gift.lib

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.view.View
import com.opensource.svgaplayer.SVGACallback
import com.opensource.svgaplayer.SVGADrawable
import com.opensource.svgaplayer.SVGADynamicEntity
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity
import com.draretec.voice.baselib.bean.SyUserBean
import com.draretec.voice.baselib.provider.SPManager
import com.draretec.voice.baselib.util.AnimationAudioPlayer
import com.draretec.voice.baselib.util.ImageLoader
import com.draretec.voice.baselib.util.LogUtils2
import com.draretec.voice.message.center.lib.bean.GiftBean
import com.draretec.voice.message.center.lib.bean.MessageBean
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.FileInputStream
import java.util.concurrent.TimeUnit

class SyGiftManager(private val context: Context) {

    private val TAG = "SyGiftManager"
    // 是否正在显示动画
    internal var mGiftShowing = false
    private val mParser: SVGAParser by lazy { SVGAParser(context) }
    internal val animationAudioPlayer = AnimationAudioPlayer(context)
    // 当前正在回播的Observable
    private var currentTask: Disposable? = null
    /**
     * Reassigned on every showGiftView call, so callbacks still pending from an earlier gift act
     * on the most recently passed view.
     */
    internal lateinit var giftView: SVGAImageView

    private val DIRECTIONALGIFT_TYPE_SINGLE = 1
    private val DIRECTIONALGIFT_TYPE_BOTH = 2
    private val DIRECTIONALGIFT_RECEIVER_HEAD = "avatar_reciever"
    private val DIRECTIONALGIFT_SENDER_HEAD = "avatar_sender"
    private val DIRECTIONALGIFT_SINGLE_LIST = "target_single"
    private val DIRECTIONALGIFT_BOTH_LIST = "target_both"
    /**
     * Both lists are read from preferences once, when the manager is built, and split on
     * underscores; a stored "12_34" gives ["12", "34"]. Later changes to the stored values are not
     * seen by this instance.
     */
    private val directionalGiftSingleList = SPManager.getKeyValue(DIRECTIONALGIFT_SINGLE_LIST, "").split("_")
    private val directionalGiftBothList = SPManager.getKeyValue(DIRECTIONALGIFT_BOTH_LIST, "").split("_")

    /**
     * Touches only the frame task and the audio player; an SVGA animation already on giftView is
     * left to its own callbacks.
     */
    fun destroy() {
        cancelCurrentTask()
        animationAudioPlayer.release()
    }

    fun isShowing(): Boolean = mGiftShowing

    /**
     * Only the frame pipeline stores its subscription in currentTask, so this stops frame playback
     * but not an SVGA parse or animation started by the other paths.
     */
    fun cancelCurrentTask() {
        if (currentTask != null && currentTask?.isDisposed == false) {
            currentTask?.dispose()
        }
    }

    fun showGiftView(messageBean: MessageBean, view: SVGAImageView) {
        if (!SPManager.isShowAnimation()) {
            return
        }
        var gift = messageBean.gift
        giftView = view
        // Installed before any check so that animationCallback clears the flag and hides the view
        // whenever an animation on this view finishes.
        giftView.callback = animationCallback
        mGiftShowing = true
        if (gift == null) {
            mGiftShowing = false
        } else {
            if (gift.giftid == 0) {
                mGiftShowing = false
                return
            }
            // A message may carry only an id; the cached bean then supplies the animation, while
            // the message's extraGifts are kept because showRandowGift counts them. If nothing is
            // cached, the loader restarts and the empty-animation check below drops this message.
            if (gift.animation.isEmpty()) {
                val giftBean = SyGiftLoader.getGiftBean(gift.giftid)
                if (giftBean != null) {
                    giftBean.extraGifts = gift.extraGifts
                    gift = giftBean
                } else {
                    mGiftShowing = false
                    SyGiftLoader.start()
                }
            }
        }
        LogUtils2.log(TAG, "显示礼物: $gift")
        if (gift == null) {
            mGiftShowing = false
            return
        } else {
            if (gift.animation.isEmpty()) {
                mGiftShowing = false
                return
            }
        }
        cancelCurrentTask()
        val file = SyGiftLoader.getGiftLocalPath(gift)
        // Files not yet unpacked trigger a fresh download, and this gift is skipped rather than
        // queued.
        if (!SyGiftLoader.hasUnZiped(gift)) {
            mGiftShowing = false
            LogUtils2.log(TAG, "礼物特效没下载，重新下载")
            SyGiftLoader.start()
            return
        }
        if (gift.category_id == 3) {
            showRandowGift(gift)
            return
        }
        // getDirectionalType returns 0 for ids in neither list, which falls through to plain
        // playback.
        when(getDirectionalType(gift)) {
            DIRECTIONALGIFT_TYPE_BOTH -> {
                showDirectionalGift(gift, DIRECTIONALGIFT_TYPE_BOTH, messageBean.receiver, messageBean.user)
                return
            }
            DIRECTIONALGIFT_TYPE_SINGLE -> {
                showDirectionalGift(gift, DIRECTIONALGIFT_TYPE_SINGLE, messageBean.receiver, messageBean.user)
                return
            }
        }
        // The folder is listed on the main thread. An .svga file hands off to playSVGA; otherwise
        // each image file is zipped with a 100 ms interval, so frames appear at most ten per
        // second and 30 frames take about three seconds. The buffers hold up to 500 items while
        // frames wait for ticks.
        currentTask = Flowable.just(file)
                .onBackpressureLatest()
                .doOnSubscribe {
                    giftView.visibility = View.VISIBLE
                    // 清空上一次的残留图片
                    giftView.setImageBitmap(null)
                    mGiftShowing = true
                }
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .map {
                    var svgaFile: File? = null
                    var musicFile: File? = null
                    // If several files share an extension, the last one listed wins. A found .mp3
                    // starts playing whichever branch follows.
                    it.listFiles().iterator()
                            .forEach {
                                if (it.name.endsWith(".svga")) svgaFile = it
                                if (it.name.endsWith(".mp3")) musicFile = it
                            }
                    if (musicFile != null) {
                        animationAudioPlayer.play(musicFile!!.absolutePath)
                    }
                    if (svgaFile != null) {
                        // 用异常中断后续的逐帧播放流程
                        playSVGA(svgaFile!!)
                        // Throwing PlaySVGA ends the stream through onError, which ignores that
                        // type, so the flag stays true until animationCallback or playSVGA's
                        // failure branch clears it.
                        throw PlaySVGA()
                    } else {
                        // Without an .svga file, every entry is sorted with KFileComparator and
                        // passed to GiftFileFlatMapper and GiftFileFilter.
                        it.listFiles().sortedWith(KFileComparator())
                    }
                }
                .flatMap(GiftFileFlatMapper)
                .filter(GiftFileFilter)
                .observeOn(Schedulers.io())
                .onBackpressureBuffer(500)
                .zipWith(Flowable.interval(100, TimeUnit.MILLISECONDS), GiftFileZipper)
                .onBackpressureBuffer(500)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // onNext
                    giftView.setImageURI(Uri.fromFile(it))
                }, {
                    // onError
                    if (it !is PlaySVGA) {
                        // Any other error ends playback at once and hides the view.
                        mGiftShowing = false
                        giftView.visibility = View.GONE
                        (it as java.lang.Throwable).printStackTrace()
                    }
                }, {
                    // onComplete
                    mGiftShowing = false
                    giftView.visibility = View.GONE
                    animationAudioPlayer.release()
                })
    }

    /**
     * Parsing completes through the callback. The stream is closed in the success, failure and
     * exception branches, and the end of the animation is handled by animationCallback.
     */
    private fun playSVGA(readFile: File) {
        val stream = FileInputStream(readFile)
        try {
            mParser.parse(stream, "", object : SVGAParser.ParseCompletion {
                override fun onComplete(videoItem: SVGAVideoEntity) {
                    val drawable = SVGADrawable(videoItem)
                    giftView.setImageDrawable(drawable)
                    giftView.startAnimation()
                    stream.close()
                }

                override fun onError() {
                    mGiftShowing = false
                    giftView.visibility = View.GONE
                    stream.close()
                    animationAudioPlayer.release()
                }
            })
        } catch (e: Exception) {
            mGiftShowing = false
            giftView.visibility = View.GONE
            stream.close()
            animationAudioPlayer.release()
        }
    }


    /**
     * 礼物单次播放完成回调
     */
    private val animationCallback = object : SVGACallback {
        // Fires when any animation started on giftView ends, because showGiftView installs this
        // callback on the view.
        override fun onFinished() {
            // 播放完成
            mGiftShowing = false
            giftView.visibility = View.GONE
            animationAudioPlayer.release()
        }

        override fun onPause() {
        }

        override fun onStep(frame: Int, percentage: Double) {

        }

        override fun onRepeat() {
        }
    }

    /**
     * 获取定向礼物类型
     */
    private fun getDirectionalType(gift: GiftBean): Int {
        // The single list is checked first, so an id present in both counts as single. With lists
        // ["12"] and ["12", "34"], id 12 gives 1 and id 34 gives 2.
        if (directionalGiftSingleList.contains(gift.giftid.toString())) {
            return DIRECTIONALGIFT_TYPE_SINGLE
        } else if (directionalGiftBothList.contains(gift.giftid.toString())){
            return DIRECTIONALGIFT_TYPE_BOTH
        }
        return 0
    }

    /**
     * Plays the first .svga in the gift folder with avatar slots replaced: the receiver's for both
     * types, and the sender's only for the both type. No audio is started on this path.
     */
    private fun showDirectionalGift(gift: GiftBean, directionalType: Int, receiver: SyUserBean?, sender: SyUserBean?) {
        if (directionalType != DIRECTIONALGIFT_TYPE_SINGLE && directionalType != DIRECTIONALGIFT_TYPE_BOTH) {
            mGiftShowing = false
            giftView.visibility = View.GONE
            return
        }
        val path = SyGiftLoader.getGiftLocalPath(gift)
        giftView.setImageBitmap(null)
        // 获取礼物目录下的svga文件
        if (!path.exists() || !path.isDirectory) {
            mGiftShowing = false
            giftView.visibility = View.GONE
            return
        }
        val fileList = path.listFiles().filter { it.name.endsWith(".svga") }.sortedWith(FileSortComparator())
        // A folder holding no .svga file hides the view.
        val giftFile = fileList.firstOrNull()
        if (giftFile == null || !giftFile.exists()) {
            mGiftShowing = false
            giftView.visibility = View.GONE
            return
        }
        val stream = FileInputStream(giftFile)
        mParser.parse(stream, "", object : SVGAParser.ParseCompletion {
            override fun onComplete(videoItem: SVGAVideoEntity) {
                val drawer = SVGADynamicEntity()
                val giftBean = gift
                val receiverUrl = receiver?.avatar_imgurl
                // Without a usable URL, the bundled default head photo is set synchronously,
                // before the drawable is built.
                if (receiver == null || receiverUrl == null || receiverUrl.isEmpty()) {
                    val bitmap = BitmapFactory.decodeResource(context.resources, R.drawable.sy_drawable_default_head_photo)
                    if (bitmap != null) drawer.setDynamicImage(bitmap, DIRECTIONALGIFT_RECEIVER_HEAD)
                } else {
                    // The circle bitmap is fetched on an io thread and set on the main thread on
                    // the same entity the drawable uses, possibly after the animation below has
                    // started.
                    Observable.create<Bitmap> {
                        // 截取头像
                        it.onNext(ImageLoader.getCircleBitmap(receiverUrl))
                    }.subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe({
                                drawer.setDynamicImage(it, DIRECTIONALGIFT_RECEIVER_HEAD)
                            }, receiverAvatarError)

                }
                // Single gifts never set the sender slot.
                if (directionalType == DIRECTIONALGIFT_TYPE_BOTH) {
                    val senderUrl = sender?.avatar_imgurl
                    if (sender == null || senderUrl == null || senderUrl.isEmpty()) {
                        val bitmap = BitmapFactory.decodeResource(context.resources, R.drawable.sy_drawable_default_head_photo)
                        if (bitmap != null) drawer.setDynamicImage(bitmap, DIRECTIONALGIFT_SENDER_HEAD)
                    } else {
                        Observable.create<Bitmap> {
                            // 截取头像
                            it.onNext(ImageLoader.getCircleBitmap(senderUrl))
                        }.subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe({
                                    drawer.setDynamicImage(it, DIRECTIONALGIFT_SENDER_HEAD)
                                }, senderAvatarError)
                    }
                }
                // The drawable is built at once with the entity, so it does not wait for the
                // avatar loads above.
                val drawable = SVGADrawable(videoItem, drawer)
                giftView.visibility = View.VISIBLE
                giftView.setImageDrawable(drawable)
                giftView.startAnimation()
                stream.close()
            }

            override fun onError() {
                LogUtils2.log(TAG, "onError")
                mGiftShowing = false
                giftView.visibility = View.GONE
                stream.close()
                animationAudioPlayer.release()
            }
        })
    }

    /**
     * Chooses one .svga among several by how many extra gifts were sent; a null extraGifts list
     * hides the view and releases audio.
     */
    private fun showRandowGift(gift: GiftBean) {
        val extraGifts = gift.extraGifts?: run {
            mGiftShowing = false
            giftView.visibility = View.GONE
            animationAudioPlayer.release()
            return
        }
        val count = extraGifts.size
        val path = SyGiftLoader.getGiftLocalPath(gift)
        // 获取礼物目录下的svga文件
        val fileList = path.listFiles().filter { it.name.endsWith(".svga") }.sortedWith(RandomGiftComparator())
        // The index is count minus one in RandomGiftComparator order. With 3 extra gifts the third
        // file (index 2) is chosen; with 0, or with more gifts than files, no file is found.
        val giftFile = fileList.getOrNull(count - 1)
        val fileName = giftFile?.name?:"asdfqweia"
        giftView.setImageBitmap(null)
        // When no file is at that index, the fallback name is used and the existence check below
        // hides the view if no such file is present.
        val file = File(SyGiftLoader.getGiftLocalPath(gift).path + "/" + fileName)
        if (!file.exists()) {
            mGiftShowing = false
            giftView.visibility = View.GONE
            return
        }
        val stream = FileInputStream(file)
        LogUtils2.log(TAG, "showRandomGift $fileName")
        // RandomGiftCallback receives the list, the extra gifts, the open stream and this manager
        // to finish playback.
        mParser.parse(stream, "", RandomGiftCallback(fileList, extraGifts, stream, this, gift))
    }


    /**
     * Carries no data; it serves only as a signal to stop the frame stream once an .svga file has
     * been handed to playSVGA.
     */
    private class PlaySVGA: Throwable()
}
