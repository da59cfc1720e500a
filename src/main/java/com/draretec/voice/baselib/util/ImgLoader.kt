/*
 * Loads images into ImageViews, or fetches them synchronously, through Glide on the application
 * context held by BaseApplication.INSTANCE. Requests therefore follow the application's lifecycle
 * rather than that of the screen showing the view. The show methods choose a branch from the
 * input: an empty or null source, a gif suffix, an http prefix, a zero resource id or a zero
 * radius. Each builds a request with placeholder and error drawables and may round, circle-crop,
 * blur or centre-crop the image. The get methods block the calling thread on submit().get() and
 * surface failures as InterruptedException or ExecutionException. A few helpers at the end only
 * forward to the others.
 */
package com.draretec.voice.baselib.util

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.text.TextUtils
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.le.a.config.AppConfig
import com.draretec.voice.baselib.R
import com.draretec.voice.baselib.BaseApplication
import com.draretec.voice.baselib.widget.BlurTransform
import com.draretec.voice.baselib.widget.RoundedCornerTransform
import java.io.ByteArrayOutputStream
import java.util.concurrent.ExecutionException

/**
 * A stateless singleton, so every method can be called from anywhere without setup; nothing is
 * shared between calls except Glide itself.
 */
object ImgLoader {

    /**
     * JvmOverloads adds a Java overload without drawableId. An empty URL loads the fallback
     * drawable as the image itself, a gif URL goes to the animated path, and anything else is
     * parsed into a Uri and shown without Glide's fade-in.
     */
    @JvmOverloads
    fun showIcon(url: String, imageView: ImageView,
                 drawableId: Int = R.drawable.sy_drawable_default_head_photo) {
        if (TextUtils.isEmpty(url)) {
            Glide.with(BaseApplication.INSTANCE).load(drawableId).into(imageView)
        } else if (url.endsWith("gif",true)) {
            showGifImg(url, imageView, drawableId)
        } else {
            Glide.with(BaseApplication.INSTANCE)
                .load(Uri.parse(url))
                .placeholder(drawableId)
                .error(drawableId)
                .dontAnimate()
                .into(imageView)
        }
    }

    /**
     * Unlike showIcon, an empty URL returns without touching the view, so whatever it showed
     * before stays visible. The gif branch keeps the animation, while other images are
     * centre-cropped and shown without fade-in.
     */
    fun showRoomTag(url : String, imageView: ImageView, drawableId: Int = R.drawable.base_default_image){
        if (TextUtils.isEmpty(url)) {
            return
        }
        // RESOURCE disk caching stores the decoded result rather than the original download, so a
        // later load of the same gif skips decoding.
        if (url.endsWith("gif",true)) {
            Glide.with(BaseApplication.INSTANCE)
                    .asGif()
                    .load(url)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .placeholder(drawableId)
                    .error(drawableId)
                    .into(imageView)
        } else {
            Glide.with(BaseApplication.INSTANCE)
                    .load(Uri.parse(url))
                    .centerCrop()
                    .placeholder(drawableId)
                    .error(drawableId)
                    .dontAnimate()
                    .into(imageView)
        }
    }

    /**
     * Only showIcon calls this, and only with a non-empty URL, so the null or empty guard never
     * skips a load from there.
     */
    private fun showGifImg(url: String?, imageView: ImageView, drawableId: Int) {
        if (!url.isNullOrEmpty()) {
            Glide.with(BaseApplication.INSTANCE)
                    .asGif()
                    .load(url)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .placeholder(drawableId)
                    .error(drawableId)
                    .into(imageView)
        }

    }

    /**
     * Plays an animated resource bundled with the app, with drawableId as placeholder and error
     * image.
     */
    fun showLocalGifImg(gifId: Int, imageView: ImageView, drawableId: Int) {
        Glide.with(BaseApplication.INSTANCE)
                .asGif()
                .load(gifId)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .placeholder(drawableId)
                .error(drawableId)
                .into(imageView)
    }

    /**
     * 显示圆角图片
     */
    fun showLocalImg(imgId: Int, imageView : ImageView, radius: Int = 4, drawableId: Int) {
        // A radius of 0 means no corner transform at all, rather than RoundedCorners(0).
        if (radius == 0) {
            // Android never assigns 0 as a resource id, so 0 here stands for "no image" and the
            // fallback drawable is loaded instead.
            if (imgId == 0) {
                Glide.with(BaseApplication.INSTANCE)
                        .load(drawableId)
                        .error(drawableId)
                        .into(imageView)
                return
            }
            Glide.with(BaseApplication.INSTANCE)
                    .load(imgId)
                    .placeholder(drawableId)
                    .error(drawableId)
                    .into(imageView)
            return
        }
        // RoundedCorners takes its radius in pixels, so the default 4 is 4 px regardless of screen
        // density. The fallback branch below applies the same rounding, so the default image keeps
        // the shape.
        val requestOptions = RequestOptions.bitmapTransform(RoundedCorners(radius))
        if (imgId == 0) {
            Glide.with(BaseApplication.INSTANCE)
                    .load(drawableId)
                    .apply(requestOptions)
                    .error(drawableId)
                    .into(imageView)
            return
        }

        Glide.with(BaseApplication.INSTANCE)
                .load(imgId)
                .placeholder(drawableId)
                .apply(requestOptions)
                .error(drawableId)
                .into(imageView)
    }

    /**
     * 模糊图片
     */
    fun showBlurImg(url: String = "", imageView: ImageView, blur: Int = 94, drawableId: Int = R.drawable.base_default_image) {
        // blur is handed to BlurTransform unchanged, and the result is drawn over the placeholder
        // once it has loaded.
        val requestOptions = RequestOptions.bitmapTransform(BlurTransform(blur))
        Glide.with(BaseApplication.INSTANCE)
                .load(url)
                .placeholder(drawableId)
                .apply(requestOptions)
                .error(drawableId)
                .into(imageView)
    }


    /**
     * 模糊Drawable
     */
    @Throws(InterruptedException::class, ExecutionException::class)
    fun getBlurImg(url: String, blur: Int = 94, drawableId: Int = R.drawable.sy_drawable_default_head_photo): Drawable {
        val requestOptions = RequestOptions.bitmapTransform(BlurTransform(blur))

        // Blocks until the blurred drawable is ready, decoded for a target of the screen size
        // taken from AppConfig, so a large source is not kept at full resolution.
        return Glide.with(BaseApplication.INSTANCE)
                .asDrawable()
                .load(url)
                .placeholder(drawableId)
                .apply(requestOptions)
                .submit(AppConfig.screenWidth,AppConfig.screenHeight)
                .get()
    }


    /**
     * 圆形头像
     */
    fun showCircleImg(url: String?, imageView: ImageView, drawableId: Int = R.drawable.sy_drawable_default_head_photo) {
        // An empty or null URL first clears any pending request on the view, so an earlier load
        // that finishes late cannot replace the fallback set on the next line.
        if (TextUtils.isEmpty(url)) {
            Glide.with(BaseApplication.INSTANCE).clear(imageView)
            imageView.setImageResource(drawableId)
        } else {
            val requestOptions = RequestOptions.circleCropTransform()
            // The !! cannot throw, because isEmpty returned false, so url is non-null. The
            // lowercase copy is only used for the prefix test; the original string is what gets
            // loaded.
            val temp :String = url!!.toLowerCase()

            if (temp.startsWith("http")) {
                Glide.with(BaseApplication.INSTANCE)
                        .load(Uri.parse(url))
                        .placeholder(drawableId)
                        .error(drawableId)
                        .apply(requestOptions)
                        .into(imageView)
            } else {
                Glide.with(BaseApplication.INSTANCE)
                        .load(url)
                        .placeholder(drawableId)
                        .apply(requestOptions)
                        .error(drawableId)
                        .into(imageView)
            }
        }
    }

    /**
     * 显示圆角Uri图片
     */
    fun showRoundedCornerImg(uri: Uri?,imageView: ImageView, radius: Int = 4, drawableId: Int = R.drawable.base_default_image) {
        // A null Uri loads the fallback drawable with the same corner rounding, so the view keeps
        // one shape whether or not an image exists.
        val requestOptions = RequestOptions.bitmapTransform(RoundedCorners(radius))
        if (uri == null) {
            Glide.with(BaseApplication.INSTANCE)
                    .load(drawableId)
                    .apply(requestOptions)
                    .error(drawableId)
                    .into(imageView)
            return
        }
        Glide.with(BaseApplication.INSTANCE)
                .load(uri)
                .placeholder(drawableId)
                .apply(requestOptions)
                .error(drawableId)
                .into(imageView)
    }

    /**
     * 显示圆角BitmapImg图片
     */
    fun showRoundedCornerImg(bitmap: Bitmap?,imageView: ImageView, radius: Int = 4, drawableId: Int = R.drawable.base_default_image, compress: Boolean = true) {
        // A null bitmap clears an earlier request and sets the fallback directly, with no rounding.
        bitmap?: kotlin.run {
            Glide.with(BaseApplication.INSTANCE).clear(imageView)
            imageView.setImageResource(drawableId)
            return
        }
        val requestOptions = RequestOptions.bitmapTransform(RoundedCorners(radius))
        // When compress is true, the bitmap is encoded as PNG and Glide decodes its own bitmap
        // from those bytes. PNG is lossless, so the quality value 100 does not change the output.
        if(compress) {
            val outputStream = ByteArrayOutputStream()
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream)
            val bytes = outputStream.toByteArray()
            Glide.with(BaseApplication.INSTANCE)
                    .load(bytes)
                    .placeholder(drawableId)
                    .apply(requestOptions)
                    .error(drawableId)
                    .into(imageView)
        } else {
            Glide.with(BaseApplication.INSTANCE)
                    .load(bitmap)
                    .placeholder(drawableId)
                    .apply(requestOptions)
                    .error(drawableId)
                    .into(imageView)
        }
    }


    /**
     * 显示圆角图片
     */
    fun showRoundedCornerImg(url: String?, imageView: ImageView, radius: Int = 4, drawableId: Int = R.drawable.base_default_image, needCenterCrop: Boolean = false) {
        val roundedCorners = RoundedCorners(radius)
        // With needCenterCrop the request uses RoundedCornerTransform instead of RoundedCorners;
        // both take the same pixel radius.
        val requestOptions = RequestOptions.bitmapTransform(if (needCenterCrop) RoundedCornerTransform(radius) else roundedCorners)
        // Null and empty URLs both land here. The fallback is loaded with the same transform, so
        // it is rounded like a real image.
        if (TextUtils.isEmpty(url)) {
            Glide.with(BaseApplication.INSTANCE)
                    .load(drawableId)
                    .placeholder(drawableId)
                    .apply(requestOptions)
                    .error(drawableId)
                    .into(imageView)
            return
        }
        Glide.with(BaseApplication.INSTANCE)
                .load(url)
                .placeholder(drawableId)
                .apply(requestOptions)
                .error(drawableId)
                .into(imageView)
    }

    /**
     * 圆角图片
     */
    fun showRoundedCornerCenterCropImg(url: String?, imageView: ImageView, radius: Int = 4, drawableId: Int = R.drawable.base_default_image) {
        val transform = RoundedCorners(radius)
        // This always uses RoundedCornerTransform, so it behaves like showRoundedCornerImg(url,
        // ...) with needCenterCrop set to true.
        val requestOptions = RequestOptions.bitmapTransform(RoundedCornerTransform(radius))
        if (TextUtils.isEmpty(url)) {
            Glide.with(BaseApplication.INSTANCE)
                    .load(drawableId)
                    .placeholder(drawableId)
                    .apply(requestOptions)
                    .error(drawableId)
                    .into(imageView)
            return
        }
        Glide.with(BaseApplication.INSTANCE)
                .load(url)
                .placeholder(drawableId)
                .apply(requestOptions)
                .error(drawableId)
                .into(imageView)
    }

    /**
     * Url加载图片及相关设置
     * @param url    URL地址
     * @param imageView  View容器
     * @param drawableId   占位图
     */
    @JvmOverloads
    fun showImg(url: String?, imageView: ImageView, drawableId: Int = R.drawable.base_default_image, skipCache: Boolean = false, placeholder: Boolean = true, needCenterCrop: Boolean = false) {
        // An empty URL clears any pending load before setting the fallback resource directly. That
        // way a slower earlier request cannot overwrite the fallback.
        if (TextUtils.isEmpty(url)) {
            Glide.with(BaseApplication.INSTANCE).clear(imageView)
            imageView.setImageResource(drawableId)
            return
        }
        // skipCache only bypasses Glide's memory cache; the disk cache is still read and written.
        // Both branches turn off the fade-in and differ only in centre-cropping.
        if (needCenterCrop) {
            val builder = Glide.with(BaseApplication.INSTANCE).load(url)
                    .centerCrop()
                    .skipMemoryCache(skipCache)
                    .dontAnimate()
                    .error(drawableId)
            // With placeholder false, no placeholder is set on the request, while the error
            // drawable still is.
            builder.placeholderEnable(placeholder, drawableId)
                    .into(imageView)
        } else {
            val builder = Glide.with(BaseApplication.INSTANCE).load(url)
                    .skipMemoryCache(skipCache)
                    .dontAnimate()
                    .error(drawableId)
            builder.placeholderEnable(placeholder, drawableId)
                    .into(imageView)

        }

    }

    /**
     * Sets the placeholder only when it is enabled.
     */
    private fun RequestBuilder<Drawable>.placeholderEnable(placeholder: Boolean, drawableId: Int) : RequestBuilder<Drawable>{
        // Both branches return the same builder type, so the caller can keep chaining into().
        return when{
            placeholder->{
                this.placeholder(drawableId)
            }
            else -> {
                return  this
            }
        }
    }


    /**
     * Url加载图片及相关设置
     * @param url    URL地址
     * @param imageView  View容器
     * @param drawableId   占位图
     */
    fun showImgWithListener(url: String?, imageView: ImageView, drawableId: Int = R.drawable.base_default_image,listener: RequestListener<Drawable>) {
        // The image is decoded at 200 by 200 px whatever the view's size. The listener receives
        // Glide's success and failure callbacks before the view is updated, and a null url is
        // passed to Glide as it is.
        Glide.with(BaseApplication.INSTANCE)
                .load(url)
                .dontAnimate()
                .override(200,200)
                .error(drawableId)
                .listener(listener)
                .into(imageView)
    }

    @Throws(InterruptedException::class, ExecutionException::class)
    fun getBitmap(url: String, width: Int = 500, height: Int = 400, placeholder: Int = R.drawable.base_default_image): Bitmap {
        // Centre-crops to width by height, 500 by 400 by default. PREFER_RGB_565 asks for 2 bytes
        // per pixel instead of 4, so a 500 by 400 bitmap needs about 400 000 bytes instead of 800
        // 000.
        return Glide.with(BaseApplication.INSTANCE)
                .asBitmap()
                .placeholder(placeholder)
                .centerCrop()
                .load(url)
                .format(DecodeFormat.PREFER_RGB_565)
                .submit(width, height)
                .get()
    }

    @Throws(InterruptedException::class, ExecutionException::class)
    fun getCircleBitmap(url: String, width: Int = 500, height: Int = 400): Bitmap {
        // Circle-crops the image decoded for width by height, blocking like the other get methods.
        val requestOptions = RequestOptions.circleCropTransform()
        return Glide.with(BaseApplication.INSTANCE)
                .asBitmap()
                .load(url)
                .format(DecodeFormat.PREFER_RGB_565)
                .apply(requestOptions)
                .submit(width, height)
                .get()
    }

    @Throws(InterruptedException::class, ExecutionException::class)
    fun getDrawable(url: String, width: Int = 500, height: Int = 400): Drawable {
        // Returns Glide's drawable decoded for the given target size, without any transform.
        return Glide.with(BaseApplication.INSTANCE)
                .asDrawable()
                .load(url)
                .format(DecodeFormat.PREFER_RGB_565)
                .submit(width, height)
                .get()
    }

    @Throws(InterruptedException::class, ExecutionException::class)
    fun getBitmapBytes(url: String, width: Int = 250, height: Int = 200): ByteArray {
        // Requests Glide's encoded byte form of the image. override sets the decode size, so
        // submit() needs no size of its own, for example 250 by 200 by default.
        return Glide.with(BaseApplication.INSTANCE)
                .`as`(ByteArray::class.java)
                .load(url)
                .format(DecodeFormat.PREFER_RGB_565)
                .override(width, height)
                .submit()
                .get()
    }

    @Throws(InterruptedException::class, ExecutionException::class)
    fun getBitmapSmallBytes(url: String): ByteArray {

        // Like getBitmapBytes, but with a fixed 500 by 400 px size and no decode format
        // preference, so Glide's default format applies.
        return Glide.with(BaseApplication.INSTANCE)
                .`as`(ByteArray::class.java)
                .load(url)
                .override(500, 400)
                .submit()
                .get()
    }

    /**
     * A round image (radius 0) or one with rounded corners of radius px.
     */
    fun showCircleOrRoundedImg(url: String?, imageView: ImageView, radius: Int = 0, drawableId: Int = R.drawable.base_default_image) {
        // For example, radius 0 or any negative value gives a circle, while radius 8 gives 8 px
        // corners without centre-cropping.
        if (radius <= 0) showCircleImg(url, imageView, drawableId) else showRoundedCornerImg(url, imageView, radius, drawableId)
    }

    /** A round image, or a plain one (centre-cropped when asked). */
    fun showImgOptions(url: String?, imageView: ImageView, isCircle: Boolean = false, isCenterCrop: Boolean = false) {
        // isCenterCrop only matters for non-circle images, and both branches use their default
        // fallback drawables.
        if (isCircle) showCircleImg(url, imageView) else showImg(url, imageView, needCenterCrop = isCenterCrop)
    }
}
/**
 * Both names refer to the same singleton, so calls through either name share one object.
 */
typealias ImageLoader = ImgLoader
