/*
 * Launches image capture and selection for an activity: the camera, the gallery, the system crop
 * screen or the ImagePicker grid, each with its own request code. It also turns the returned Uri
 * into a file path and shrinks, rotates or re-saves the bitmap. The camera and crop launchers
 * store their target file Uris in tempCamerFile and uriTempFile, so a caller must launch first and
 * read these, or call the no-argument getPhotoPath, in onActivityResult afterwards. compressImage
 * chains readPictureDegree, getSmallBitmap and rotatingImageView and writes the result into the
 * app's external cache directory. The init functions configure the shared ImagePicker singleton
 * before its grid screen is opened.
 */
package com.draretec.voice.baselib.util

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.StrictMode
import android.provider.MediaStore
import android.support.v4.content.FileProvider
import android.text.TextUtils
import android.util.Log
import com.lzy.imagepicker.ImagePicker
import com.lzy.imagepicker.ui.ImageGridActivity
import com.lzy.imagepicker.view.CropImageView
import com.draretec.voice.baselib.BaseApplication
import com.draretec.voice.baselib.widget.GlideImageLoader
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.URI
import java.net.URISyntaxException

/**
 * As a singleton object its two Uri fields are shared by every caller, and each launch overwrites
 * the value left by the previous one.
 */
object PhotoUtils {

    /**
     * A getter, so the storage state is read again on every access rather than once, since storage
     * can be mounted or unmounted at run time.
     */
    val isSdcardExist: Boolean
        get() = Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED

    /**
     * Callers compare the requestCode in onActivityResult against these four values to tell which
     * launcher returned.
     */
    val ALBUM_REQUEST_CODE = 1
    val CAMERA_REQUEST_CODE = 2
    val CROP_REQUEST_CODE = 3
    val IMAGEPICKER_REQUEST_CODE = 4

    /**
     * Set by selectPicFromCamera to the file the camera app writes into; null until the first
     * launch.
     */
    var tempCamerFile: Uri? = null
    /**
     * Set by photoClip to the crop output file and read by getPhotoPath(); if it is still null
     * there, the !! throws inside that method's try and the string "null" is returned.
     */
    var uriTempFile: Uri? = null

    /**
     * 拍照选择图片
     */
    fun selectPicFromCamera(activity: Activity) {
        // Without mounted external storage the camera has nowhere to write, so the method shows a
        // toast and stops.
        if (!isSdcardExist) {
            ToastUtils2.show("sd卡不存在")
            return
        }
        val storageDir = BaseApplication.INSTANCE.externalCacheDir
        // The file is named with the current millisecond time, so launches at least a millisecond
        // apart get distinct files.
        tempCamerFile = Uri.parse("file:///" + storageDir.absolutePath + "/" + System.currentTimeMillis() + ".jpg")
        // With EXTRA_OUTPUT the camera app writes the full picture to that file instead of
        // returning a thumbnail; the caller then reads tempCamerFile.
        activity.startActivityForResult(Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, tempCamerFile), CAMERA_REQUEST_CODE)
    }

    /**
     * 去到图片中心
     *
     */
    fun goPhotoAlbum(activity: Activity) {
        var intent: Intent
        // Below KITKAT a generic GET_CONTENT with an image MIME type is used; from KITKAT on,
        // ACTION_PICK queries the external images collection directly. In both cases the chosen
        // image comes back as the result Intent's data Uri.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            intent = Intent(Intent.ACTION_GET_CONTENT)
            intent.type = "image/*"
        } else {
            intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        }
        activity.startActivityForResult(intent, ALBUM_REQUEST_CODE)

    }


    fun photoClip(activity: Activity, uri: Uri?) {
        // Asks the crop activity to write a JPEG into a new cache file, kept in uriTempFile,
        // instead of returning bitmap data (return-data is false). After CROP_REQUEST_CODE
        // returns, getPhotoPath() reads that file.
        val intent = Intent("com.android.camera.action.CROP")
        val storageDir = BaseApplication.INSTANCE.externalCacheDir
        uriTempFile = Uri.parse("file:///" + storageDir.absolutePath + "/" + System.currentTimeMillis() + ".jpg")
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uriTempFile)
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString())
        intent.putExtra("noFaceDetection", true)
        intent.setDataAndType(uri, "image/*")
        intent.putExtra("crop", "true")
        // Devices whose brand or model matches these checks get a 100:99 aspect ratio; all others
        // get 1:1.
        if (Build.BRAND.contains("HUAWEI")) {
            intent.putExtra("aspectX", 100)
            intent.putExtra("aspectY", 99)
        } else if (Build.MODEL.contains("HUAWEI")) {
            intent.putExtra("aspectX", 100)
            intent.putExtra("aspectY", 99)
        } else {
            intent.putExtra("aspectX", 1)
            intent.putExtra("aspectY", 1)
        }

        // The 500x500 output size is requested only when neither brand nor model matches; for
        // matching devices getPhotoPath() rescales the saved crop to 500x500 afterwards.
        if (!Build.BRAND.contains("vivo")) {
            if (!Build.MODEL.contains("vivo")) {
                if (!Build.MODEL.contains("VIVO")) {
                    if (!Build.MODEL.contains("VIVO")) {
                        intent.putExtra("outputX", 500)
                        intent.putExtra("outputY", 500)
                    }
                }
            }
        }
        intent.putExtra("return-data", false)
        activity.startActivityForResult(intent, CROP_REQUEST_CODE)
    }

    fun getUriForFile(context: Context, file: File): Uri {
        val uri: Uri
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, context.packageName, file)
        } else {
            uri = Uri.fromFile(file)
        }
        return uri
    }

    fun getPhotoPath(): String {
        // Takes the crop output from uriTempFile, rescales it to 500x500 in place on the same
        // device checks photoClip uses, and returns its path. A decode or write failure is
        // printed, and the path of the unchanged file is still returned.
        Log.e("PhotoUtils", "" + uriTempFile)
        var file: File?=null
        try {
            file = File(URI(uriTempFile!!.toString()))
            var bitmap:Bitmap
            if (Build.BRAND.contains("vivo")) {
                bitmap = zoomBitmap(getBitmapPath(file.path), 500, 500)
                saveFile(file.path, bitmap)
            }else if (Build.MODEL.contains("vivo")) {
                bitmap = zoomBitmap(getBitmapPath(file.path), 500, 500)
                saveFile(file.path, bitmap)
            }else if (Build.MODEL.contains("VIVO")) {
                bitmap = zoomBitmap(getBitmapPath(file.path), 500, 500)
                saveFile(file.path, bitmap)
            }else if (Build.MODEL.contains("VIVO")) {
                bitmap = zoomBitmap(getBitmapPath(file.path), 500, 500)
                saveFile(file.path, bitmap)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return file?.path.toString()
    }

    /**
     * 把file地址或content Uri转换为文件路径
     */
    fun getPhotoPath(context: Context, fileUrl: String): String {
        // A URL starting with "file" that fails to parse returns an empty string; anything else is
        // treated as a content Uri and resolved through MediaStore.
        var fileName = ""
        if (fileUrl.startsWith("file")) {
            try {
                val file = File(URI(fileUrl))
                fileName = file.path.toString()
            } catch (e: URISyntaxException) {
                e.printStackTrace()
            }

        } else {
            val uri = Uri.parse(fileUrl)
            fileName = getRealPathFromUri(context, uri)
        }
        return fileName
    }

    fun getRealPathFromUri(context: Context, contentUri: Uri): String {
        var cursor: Cursor? = null
        // Reads the DATA column of the first row. There is no catch, so a null cursor, a missing
        // column or an empty result throws to the caller, while finally still closes any cursor
        // that was opened.
        try {
            val proj = arrayOf(MediaStore.Images.Media.DATA)
            cursor = context.contentResolver.query(contentUri, proj, null, null, null)
            val column_index = cursor!!.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
            cursor.moveToFirst()
            return cursor.getString(column_index)
        } finally {
            cursor?.close()
        }
    }

    /**
     * 重置VmPolicy，使file://Uri可以传给其他应用
     */
    @SuppressLint("NewApi")
    fun initPhotoError() {
        val builder = StrictMode.VmPolicy.Builder()
        StrictMode.setVmPolicy(builder.build())
        builder.detectFileUriExposure()
    }

    fun zoomBitmap(bitmap: Bitmap, w:Int, h:Int ): Bitmap {
        Log.e("PhotoUtils", bitmap.toString()+"----"+w+"----"+h)
        val width = bitmap.width
        val height = bitmap.height
        val matrix = Matrix()
        // Each axis is scaled on its own to exactly w by h, so aspect ratio is not kept. For
        // example, 1000x800 with 500,500 gives factors 0.5 and 0.625 and a 500x500 result. The
        // source bitmap is not recycled.
        val scaleWidht = w.toFloat() / width
        val scaleHeight = h.toFloat() / height
        matrix.postScale(scaleWidht,scaleHeight)
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true)
    }

    fun saveFile(file: String, bmp: Bitmap?): Boolean {
        // Returns false for an empty path or a null bitmap. Otherwise it deletes an existing file,
        // or creates missing parent directories, before writing.
        if (!TextUtils.isEmpty(file) && bmp != null){
            Log.e("PhotoUtils", file+"----"+bmp)
            val mfile =  File(file)
            if (mfile.exists()) {
                mfile.delete()
            } else {
                val parentfile = mfile.parentFile
                if (!parentfile.exists()) {
                    parentfile.mkdirs()
                }
            }

            try {
                // Writes a quality-100 JPEG; true is returned only after the stream is flushed and
                // closed, and false after an IOException.
                val fos = FileOutputStream(mfile)
                bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos)
                fos.flush()
                fos.close()
                return true
            }catch (e: IOException){
                e.printStackTrace()
            }
        }


        return false

    }

    fun getBitmapPath(path: String): Bitmap {
        // decodeFile returns null for a missing or undecodable file, and the non-null return type
        // makes this line throw in that case; getPhotoPath() catches it.
        return BitmapFactory.decodeFile(path)
    }


    /**
     * 拍照选择图片
     */
    fun selectPhotoFromCamera(activity: Activity, isOpenCamera: Boolean) {
        // Opens ImagePicker's grid screen, which uses whatever options the last init function set
        // on the singleton. The "TAKE" extra is added only when it is true.
        val intent = Intent(activity, ImageGridActivity::class.java)
        if (isOpenCamera) {
            intent.putExtra("TAKE", isOpenCamera)
        }
        activity.startActivityForResult(intent, IMAGEPICKER_REQUEST_CODE)
    }



    /**
     * 压缩图片
     * @param filePath      原始图片路径
     * @param quality       压缩质量(0-100)
     * @param reqWidth      压缩后宽(尽可能小的)
     * @param reqHeight     压缩后高(尽可能小的)
     * @return 压缩后图片路径
     */
    fun compressImage(filePath: String, quality:Int = 100, reqWidth:Int = 480, reqHeight:Int = 800): String {
        // Orientation is read from the file's EXIF tags before decoding, because the decoded
        // bitmap carries no EXIF data.
        val degree = readPictureDegree(filePath) //获取相片拍摄角度
        val bitmap = getSmallBitmap(filePath, reqWidth, reqHeight)
        val result = rotatingImageView(degree, bitmap) //按拍摄角度旋转图片
        // Writes to a new timestamp-named file in the external cache directory. The catch below is
        // empty, so this path is returned even if writing failed.
        val tmpFile = File(BaseApplication.INSTANCE.externalCacheDir, System.currentTimeMillis().toString() + ".png")
        try {
            if (!tmpFile.exists()) {
                tmpFile.parentFile.mkdirs()
            } else {
                tmpFile.delete()
            }
            val fos = FileOutputStream(tmpFile)
            // quality takes effect because the format is JPEG; the default 100 keeps the most
            // detail.
            result.compress(Bitmap.CompressFormat.JPEG, quality, fos) //把图片保存到指定路径
        } catch (e: Exception) {
        }

        return tmpFile.path
    }


    /**
     * 根据路径压缩图片大小
     */
    fun getSmallBitmap(filePath: String, reqWidth:Int, reqHeight:Int): Bitmap {
        // 第一次解析将inJustDecodeBounds设置为true，来获取图片大小
        val options = BitmapFactory.Options()
        // In this pass only outWidth and outHeight are filled and no pixels are allocated, which
        // is why the same options must be switched back before the real decode.
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(filePath, options)
        // 调用calculateInSampleSize计算inSampleSize值
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight)
        // 使用获取到的inSampleSize值再次解析图片
        options.inJustDecodeBounds = false
        return BitmapFactory.decodeFile(filePath, options)
    }

    /**
     * 计算缩放倍率
     */
    fun calculateInSampleSize(options: BitmapFactory.Options, reqWidth:Int, reqHeight:Int): Int {
        // 原始图片的宽高
        val height = options.outHeight
        val width = options.outWidth

        // Stays 1 (full size) when the image already fits, or when the bounds decode failed and
        // left outWidth and outHeight at -1.
        var inSampleSize = 1
        // 如果高、宽有一个大于需要的预览的，则进行更多的压缩
        if (height > reqHeight || width > reqWidth) {
            // For example, 3000x4000 against 480x800: widthRatio is round(6.25)=6 and heightRatio
            // is round(5.0)=5, so 6 is used. BitmapFactory rounds non-power-of-two sizes down, so
            // 6 acts as 4 and the decode is 750x1000.
            val heightRatio = Math.round(height.toFloat() / reqHeight.toFloat())
            val widthRatio = Math.round(width.toFloat() / reqWidth.toFloat())
            inSampleSize = if (heightRatio < widthRatio) widthRatio else heightRatio
        }
        return inSampleSize
    }

    /**
     * 读取图片属性：旋转的角度
     * @param path 图片绝对路径
     * @return degree旋转的角度
     */
    fun readPictureDegree(path: String): Float {
        // Only the three pure-rotation orientations map to angles. Mirrored or missing tags leave
        // 0, and an unreadable file is printed and also gives 0.
        var degree = 0f
        try {
            val exifInterface = ExifInterface(path)
            val orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION
                    , ExifInterface.ORIENTATION_NORMAL)
            when (orientation) {
                ExifInterface.ORIENTATION_ROTATE_90 -> degree = 90f
                ExifInterface.ORIENTATION_ROTATE_180 -> degree = 180f
                ExifInterface.ORIENTATION_ROTATE_270 -> degree = 270f
            }
        } catch (e: IOException) {
            e.printStackTrace()

        }

        return degree
    }

    /**
     * 旋转图片
     * @param angle 旋转角度
     * @param bitmap    原始图片
     * @return 旋转后的图片
     */
    fun rotatingImageView(angle: Float, bitmap: Bitmap): Bitmap {
        // 图片旋转矩阵
        val matrix = Matrix()
        matrix.postRotate(angle)

        // 得到旋转后的图片
        var resultBitmap: Bitmap? = null

        try {
            // If the rotated copy runs out of memory, the catch leaves resultBitmap null and the
            // original is returned unrotated.
            resultBitmap = Bitmap.createBitmap(bitmap, 0, 0,
                    bitmap.width, bitmap.height, matrix, true)
        } catch (error: OutOfMemoryError) {
        }

        if (resultBitmap == null) {
            resultBitmap = bitmap
        }

        // With angle 0 createBitmap can return the same object, so identity is compared. When a
        // new bitmap was made the source is recycled, and callers must not use the bitmap they
        // passed in.
        if (bitmap !== resultBitmap) {
            bitmap.recycle()
        }
        return resultBitmap
    }







    /**
     * 初始化拍照选择图片控件
     */
    fun initIdentityImagePicker() {
        // All three init functions write into the same ImagePicker singleton, so whichever ran
        // last decides how the next grid screen behaves. This one allows a single selection with
        // no cropping and a 1000x1000 output.
        val imagePicker = ImagePicker.getInstance()
        imagePicker.setImageLoader(GlideImageLoader())   //设置图片加载器
        imagePicker.setShowCamera(true)                   //显示拍照按钮
        imagePicker.setCrop(false)                 //允许裁剪（单选才有效）
        imagePicker.setSaveRectangle(true)        //是否图片资源
        imagePicker.setSelectLimit(1)        //选择数量
        imagePicker.setMultiMode(true)       //false是否需要裁剪（多选时无效）
        imagePicker.setStyle(CropImageView.Style.RECTANGLE)        //扫描框的样式
        imagePicker.setFocusWidth(1000)                  //裁剪框的宽度。单位像素（圆形自动取宽高最小值）
        imagePicker.setFocusHeight(1000)                 //裁剪框的高度。单位像素（圆形自动取宽高最小值）
        imagePicker.setOutPutX(1000)                   //输出图片的宽度
        imagePicker.setOutPutY(1000)
    }


    /**
     * 初始化拍照选择图片控件
     * @param isCrop true图片访问不可查看大图  ； false图片访问可查看大图
     */
    fun initImagePicker(isCrop: Boolean,selectLimit:Int =1) {
        val imagePicker = ImagePicker.getInstance()
        imagePicker.setImageLoader(GlideImageLoader())   //设置图片加载器
        imagePicker.setShowCamera(true)                   //显示拍照按钮
        imagePicker.setCrop(isCrop)                 //允许裁剪（单选才有效）
        // setMultiMode(!isCrop) below overwrites this assignment: with isCrop the picker is
        // single-select and crops, and without it multi-select up to selectLimit images.
        imagePicker.isMultiMode = false            //选择模式
        imagePicker.setSaveRectangle(true)        //是否图片资源
        imagePicker.setSelectLimit(selectLimit)        //选择数量
        imagePicker.setMultiMode(!isCrop)       //false是否需要裁剪（多选时无效）
        imagePicker.setStyle(CropImageView.Style.RECTANGLE)        //扫描框的样式
        imagePicker.setFocusWidth(1000)                  //裁剪框的宽度。单位像素（圆形自动取宽高最小值）
        imagePicker.setFocusHeight(1000)                 //裁剪框的高度。单位像素（圆形自动取宽高最小值）
        imagePicker.setOutPutX(512)                   //输出图片的宽度
        imagePicker.setOutPutY(512)
    }




    /**
     * 初始化拍照选择图片控件
     * @param isCrop true图片访问不可查看大图  ； false图片访问可查看大图
     */
    fun initImagePicker169(isCrop: Boolean) {
        val imagePicker = ImagePicker.getInstance()
        imagePicker.setImageLoader(GlideImageLoader())   //设置图片加载器
        imagePicker.setShowCamera(true)                   //显示拍照按钮
        imagePicker.setCrop(isCrop)                 //允许裁剪（单选才有效）
        imagePicker.isMultiMode = false            //选择模式
        imagePicker.setSaveRectangle(true)        //是否图片资源
        imagePicker.setSelectLimit(1)        //选择数量
        imagePicker.setMultiMode(false)       //false是否需要裁剪（多选时无效）
        imagePicker.setStyle(CropImageView.Style.RECTANGLE)        //扫描框的样式
        // The focus frame 992x558 and the output 512x288 are both exactly 16:9 (992/16*9 = 558,
        // 512/16*9 = 288).
        imagePicker.setFocusWidth(992)                  //裁剪框的宽度。单位像素（圆形自动取宽高最小值）
        imagePicker.setFocusHeight(558)                 //裁剪框的高度。单位像素（圆形自动取宽高最小值）
        imagePicker.setOutPutX(512)                   //输出图片的宽度
        imagePicker.setOutPutY(288)
    }
}
