/*
 * Shows one chat image full screen in a zoomable view and can copy it into the shared photo
 * gallery. It picks the image source from the launching intent: an existing file from the "uri"
 * extra, otherwise a download of the attachment of the message named by "messageId", otherwise a
 * placeholder. The download callback moves the result to localUrl and decodes it there. Saving
 * copies the file at localUrl, so it only works once the image exists at that path. The title
 * bar's left action closes the screen and its center action starts the save after a storage
 * permission check.
 */
package com.draretec.voice.im.ui.view

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.View
import android.widget.RelativeLayout
import com.alibaba.android.arouter.facade.annotation.Route
import com.github.chrisbanes.photoview.PhotoView
import com.gyf.barlibrary.ImmersionBar
import com.hyphenate.EMCallBack
import com.hyphenate.chat.EMClient
import com.hyphenate.util.ImageUtils
import com.draretec.voice.baselib.base.BaseActivity
import com.draretec.voice.baselib.util.ImageLoader
import com.draretec.voice.baselib.util.LogUtils2
import com.draretec.voice.baselib.util.ToastUtils2
import com.draretec.voice.baselib.widget.TitleLayout
import com.draretec.voice.im.R
import com.draretec.voice.permission.LePermissionUtilsSimple
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.nio.channels.FileChannel
import java.nio.file.Files
import java.nio.file.StandardCopyOption

/**
 * ARouter opens this screen by this path, so callers must use the same string.
 */
@Route(path = "/im/PhotoViewActivity")
class PhotoViewActivity : BaseActivity() {

    /**
     * Placeholder shown when there is nothing to load, a download fails or decoding returns null.
     */
    private var defaultImageRes = R.drawable.sy_drawable_rectangle_default_bg

    /**
     * These views are resolved on first access, so they must not be touched before the layout is
     * inflated.
     */
    private val mImageView by lazy { findViewById<PhotoView>(R.id.im_image) }
    private val mTitleLayout by lazy { findViewById<TitleLayout>(R.id.im_tl_title_view) }
    private val mLoadingLayout by lazy { findViewById<RelativeLayout>(R.id.state_layout_loading) }

    /**
     * Disk path of the image; the download writes here and the save reads from here. The intent
     * may set it to null.
     */
    private var localUrl: String? = ""
    private var msgId: String? = ""

    override fun provideLayout(): Int {
        return R.layout.activity_photo_view
    }

    override fun initView() {
        ImmersionBar.with(this)
                .fullScreen(true)
                .init()

        val uri: Uri? = this.intent.getParcelableExtra("uri")
        localUrl = this.intent.getStringExtra("localUrl")
        msgId = this.intent.getStringExtra("messageId")
        LogUtils2.log("uri =$uri  localUrl =$localUrl  msgId =$msgId")
        // Sources are tried in order: a uri whose file exists wins, then a non-empty messageId
        // triggers a download, and only if both fail is the placeholder set. For example, no uri
        // and messageId "m1" leads to downloadImage("m1").
        if (uri != null && File(uri.path).exists()) {
            val path = uri.path
            ImageLoader.showImg(path, mImageView, R.drawable.sy_drawable_rectangle_default_bg)
        } else if (!TextUtils.isEmpty(msgId)) {
            downloadImage(msgId!!)
        } else {
            mImageView.setImageResource(defaultImageRes)
        }
        mTitleLayout.setOnLeftClickListener(View.OnClickListener { finish() }).setOnCenterClickListener(View.OnClickListener {
            // The save runs only inside the callback passed to the permission check.
            LePermissionUtilsSimple.checkStoragePermission(this@PhotoViewActivity) {
                saveBmp2Gallery()
            }
        })
    }

    /**
     * Copies the image at localUrl into the gallery and asks the media scanner to index the copy.
     * Nothing is copied while the file is still missing, for example during a download; a toast is
     * shown instead.
     */
    fun saveBmp2Gallery() {
        val oldFile = File(localUrl)
        if (!oldFile.exists()) {
            ToastUtils2.showToast("正在加载图片，请稍后~")
            return
        }
        // The copy goes under the shared DCIM/Camera folder, named after the message id, so
        // saving the same message again overwrites the earlier copy.
        val path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).absolutePath +
                File.separator + "Camera" + File.separator
        var inChannel: FileChannel? = null
        var outChannel: FileChannel? = null
        var frmInstream: FileInputStream? = null
        var toFileStream: FileOutputStream? = null
        try {
            // With msgId "m1", the target becomes <DCIM>/Camera/m1.jpg.
            val fileName = "$msgId.jpg"
            val newFile = File("$path$fileName")
            if (!newFile.exists()) {
                newFile.mkdirs()
                newFile.createNewFile()
            }

            // A path that exists but is not a regular file, such as a directory, is removed before
            // the copy writes there.
            if (!newFile.isFile) {
                newFile.delete()
            }
            // API 26 and above copy with Files.copy, replacing any earlier file. Older versions
            // move the whole source size through file channels.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Files.copy(oldFile.toPath(), newFile.toPath(), StandardCopyOption.REPLACE_EXISTING)
            } else {
                frmInstream = FileInputStream(oldFile)
                inChannel = frmInstream.getChannel()
                toFileStream = FileOutputStream(newFile)
                outChannel = toFileStream.getChannel()
                outChannel.transferFrom(inChannel, 0, inChannel.size())
            }
            val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
            //系统扫描某个文件，更新媒体数据库并重新将其加入媒体库，在此过程中该File所表示的物理文件并没有被创建，也不用做其他与此媒体库扫描无关的工作
            intent.data = Uri.fromFile(newFile)
            sendBroadcast(intent)
            ToastUtils2.showToast("图片保存成功")
        } catch (e: Exception) {
            ToastUtils2.showToast("图片保存失败")
            LogUtils2.log(" saveBmp2Gallery   $e")
        } finally {
            try {
                inChannel?.close()
                outChannel?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }

    private fun downloadImage(messageId: String) {
        LogUtils2.log("download with messageId: $messageId")
        mLoadingLayout.visibility = View.VISIBLE
        val oldFile = File(localUrl)
        // The temp file sits beside the target with a "temp_" prefix, e.g. "/a/img.jpg" gives
        // "/a/temp_img.jpg".
        val tempPath = oldFile.parent + "/temp_" + oldFile.name
        val callback: EMCallBack = object : EMCallBack {
            override fun onSuccess() {
                LogUtils2.log("onSuccess")
                // Hiding the spinner, renaming and setting the bitmap are posted to the UI thread.
                runOnUiThread {
                    mLoadingLayout.visibility = View.GONE
                    val newFile = File(tempPath)
                    newFile.renameTo(File(localUrl))
                    // The screen size in pixels bounds the decode, so the bitmap is scaled to the
                    // display.
                    val dm = DisplayMetrics()
                    windowManager.defaultDisplay.getMetrics(dm)
                    val width = dm.widthPixels
                    val height = dm.heightPixels
                    val bitmap = ImageUtils.decodeScaleImage(localUrl, width, height)
                    if (bitmap == null) {
                        mImageView.setImageResource(defaultImageRes)
                    } else {
                        mImageView.setImageBitmap(bitmap)
                    }
                }
            }

            override fun onError(i: Int, msg: String) {
                LogUtils2.log("offline file transfer error:$msg")
                // A leftover temp file is deleted so that a later attempt starts clean.
                val file = File(tempPath)
                if (file.exists() && file.isFile) {
                    file.delete()
                }
                runOnUiThread {
                    mImageView.setImageResource(defaultImageRes)
                    mLoadingLayout.visibility = View.GONE
                    ToastUtils2.showToast("加载失败，请重试。")
                }
            }

            override fun onProgress(i: Int, status: String) {
                LogUtils2.log("Progress: $i")
            }
        }
        val message = EMClient.getInstance().chatManager().getMessage(messageId)
        // The callback is attached before the download starts, so status events from this download
        // reach it.
        message.setMessageStatusCallback(callback)
        LogUtils2.log("downloadAttachement")
        EMClient.getInstance().chatManager().downloadAttachment(message)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the ImmersionBar state set up for this activity in initView.
        ImmersionBar.with(this).destroy()
    }
}
