/*
 * Shows one image full screen, preferring a local file path from the intent and otherwise a remote
 * URL. With a local file the title bar is shown, and its left and center buttons close the screen
 * with result codes. With only a remote image the bar is hidden, and tapping the photo or the area
 * outside it closes the screen. The intent's requestCode decides which result the left button
 * returns.
 */
package com.draretec.voice.im.ui.view

import android.view.View
import android.widget.RelativeLayout
import com.alibaba.android.arouter.facade.annotation.Route
import com.github.chrisbanes.photoview.PhotoView
import com.gyf.barlibrary.ImmersionBar
import com.draretec.voice.baselib.base.BaseActivity
import com.draretec.voice.baselib.util.ImageLoader
import com.draretec.voice.baselib.util.LogUtils2
import com.draretec.voice.baselib.widget.TitleLayout
import com.draretec.voice.im.R
import java.io.File

/**
 * 类描述：图片预览页面
 */
@Route(path = "/im/PreviewPhotoActivity")
class PreviewPhotoActivity : BaseActivity() {

    private val mImageView by lazy { findViewById<PhotoView>(R.id.im_image) }
    private val mTitleLayout by lazy { findViewById<TitleLayout>(R.id.im_tl_title_view) }
    private val mRootLayout by lazy { findViewById<RelativeLayout>(R.id.root_layout) }
    //是否本地图片，true本地
    private var isFromLocal = false
    private var localUrl = ""
    //http图片
    private var imageUrl = ""
    //判断是哪个页面过来
    private var requestCode = -1

    override fun initView() {
        // 沉浸状态栏
        ImmersionBar.with(this)
        .fullScreen(true)
        .init()
        localUrl = intent.getStringExtra("localUrl") ?: ""
        imageUrl = intent.getStringExtra("imageUrl") ?: ""
        // A missing extra gives -1, which the left button treats like any unknown code: it closes
        // without setting a result.
        requestCode = intent.getIntExtra("requestCode", -1)
        requestCode = intent.getIntExtra("requestCode", -1)

        LogUtils2.log(" localUrl =$localUrl  ")
        // An existing local file wins even when imageUrl is also set. If neither applies, no image
        // is loaded and no tap listeners are added.
        if (File(localUrl).exists()) {
            ImageLoader.showImg(localUrl, mImageView, R.drawable.base_default_image, true, false)
            mTitleLayout.visibility = View.VISIBLE
        }else if (!imageUrl.isNullOrEmpty()) {
            mTitleLayout.visibility = View.GONE
            ImageLoader.showImg(imageUrl, mImageView, R.drawable.base_default_image, true, false)
            mImageView.setOnOutsidePhotoTapListener {
                /**
                 * 点击photoview外部关闭当前页面
                 */
                finish()
            }
            /**
             * 点击photoview关闭当前页面
             */
            mImageView.setOnClickListener { finish() }
        }

        mTitleLayout.setOnLeftClickListener(View.OnClickListener {
            // For example, requestCode 0 returns result 4 and requestCode 1 returns result 5.
            when (requestCode) {
                0 -> {
                    setResult(4, intent)
                    finish()
                }
                1 -> {
                    setResult(5, intent)
                    finish()
                }
                else -> finish()
            }
        })

        mTitleLayout.setOnCenterClickListener(View.OnClickListener {
            // The received intent is sent back unchanged, so the caller gets its own extras again.
            setResult(3, intent)
            finish()
        })
    }

    /**
     * 布局
     */
    override fun provideLayout() = R.layout.im_activity_preview_photo



}
