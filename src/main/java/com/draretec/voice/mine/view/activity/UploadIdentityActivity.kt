/*
 * Collects a user's identity details for upload: the name and ID number read from SPManager and
 * shown here, plus three photos (front, reverse and byhand) picked through the shared ImagePicker.
 * Each photo slot has its own cached bottom sheet, which launches ImageGridActivity with that
 * slot's request code. onActivityResult uses that code to decide which path field and preview to
 * fill. Submit checks the name, the ID, all three paths and the network in that order, then passes
 * the stored values to the presenter, which answers through uploadResult.
 */
package com.draretec.voice.mine.view.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.lzy.imagepicker.ImagePicker
import com.lzy.imagepicker.bean.ImageItem
import com.lzy.imagepicker.ui.ImageGridActivity
import com.lzy.imagepicker.view.CropImageView
import com.draretec.voice.baselib.base.BaseMVPActivity
import com.draretec.voice.baselib.provider.SPManager
import com.draretec.voice.baselib.util.NetworkUtils2
import com.draretec.voice.baselib.util.PhotoUtils
import com.draretec.voice.baselib.util.ToastUtils2
import com.draretec.voice.baselib.widget.GlideImageLoader
import com.draretec.voice.baselib.widget.IconSelectBottomSheet
import com.draretec.voice.baselib.widget.TitleLayout
import com.draretec.voice.mine.R
import com.draretec.voice.mine.SettingContact
import com.draretec.voice.mine.SettingPresenter
import java.io.File

/**
 * Registered with ARouter under this path, so other screens open it by path string rather than by
 * class.
 */
@Route(path = "/mine/UploadIdentityActivity")
class UploadIdentityActivity : BaseMVPActivity<SettingPresenter>(), View.OnClickListener, SettingContact.View {


    /**
     * Each view is looked up on first access and then cached by lazy, so the first access must
     * come after the layout has been inflated.
     */
    private val titleView by lazy { findViewById<TitleLayout>(R.id.mine_tl_title_view) }

    private val nameLayout by lazy { findViewById<RelativeLayout>(R.id.identity_name) }

    private val identityLayout by lazy { findViewById<RelativeLayout>(R.id.identity_id) }

    private val identityNameTextView by lazy { findViewById<TextView>(R.id.identity_name_text) }

    private val identityIdTextView by lazy { findViewById<TextView>(R.id.identity_id_text) }

    private val identityPositiveImage by lazy { findViewById<ImageView>(R.id.identity_positive_image) }

    private val identityReverseImage by lazy { findViewById<ImageView>(R.id.identity_reverse_image) }

    private val identityByhandImage by lazy { findViewById<ImageView>(R.id.identity_byhand_image) }

    private val submitTextView by lazy { findViewById<TextView>(R.id.submit) }
    /**
     * Each sheet is created on the first tap of its photo and reused after that; it stays null
     * until then.
     */
    private var positiveSelectBottomSheet: IconSelectBottomSheet? = null
    private var reverseSelectBottomSheet: IconSelectBottomSheet? = null
    private var byhandSelectBottomSheet: IconSelectBottomSheet? = null

    override fun provideLayout(): Int {
        return R.layout.mine_layout_identity
    }

    /**
     * One click handler serves both rows, the three photos and submit; the view id picks the
     * branch, and any other id does nothing.
     */
    override fun onClick(v: View) {
        when (v.id) {

            R.id.identity_name -> {
                // Opens the input screen with no extras; the ID row below uses the same route but
                // adds an extra.
                ARouter.getInstance().build("/mine/InputIdentityActivity").navigation()
            }

            R.id.identity_id -> {
                // Same route as the name row, with the extra key set to id.
                ARouter.getInstance().build("/mine/InputIdentityActivity")
                    .withString("key", "id")
                    .navigation()
            }

            R.id.identity_positive_image -> showPositiveDialog()
            R.id.identity_reverse_image -> showReverseDialog()
            R.id.identity_byhand_image -> showByhandDialog()

            R.id.submit -> {
                // The text view may still hold the literal prompt string instead of a value, so
                // both empty text and that exact prompt count as missing.
                if (TextUtils.isEmpty(identityNameTextView.text) || identityNameTextView.text == "请输入身份证上的姓名") {
                    ToastUtils2.showToast("姓名不能为空")
                    return
                }

                if (TextUtils.isEmpty(identityIdTextView.text) || identityIdTextView.text == "请输入身份证上的号码") {
                    ToastUtils2.showToast("身份证号不能为空")
                    return
                }

                // An empty path means that slot has not yet received a processed pick, and all
                // three slots are required.
                if (TextUtils.isEmpty(frontPhotoPath) || TextUtils.isEmpty(reversePhotoPath) || TextUtils.isEmpty(
                        withUserPhotoPath
                    )
                ) {
                    ToastUtils2.showToast("请上传相关身份证照片")
                    return
                }

                if (!NetworkUtils2.isNetworkAvailable()) {
                    ToastUtils2.showToast("网络异常")
                    return
                }

                // Sends the SPManager values rather than the text views; onResume copies those
                // same values into the views, so they match what is shown. If getMPresenter
                // returns null, the call is skipped and no toast appears.
                getMPresenter()?.uploadUserIdentity(
                    SPManager.getUserIdentityName(), SPManager.getUserIdentityID(),
                    frontPhotoPath,
                    reversePhotoPath,
                    withUserPhotoPath
                )
            }
        }
    }


    /**
     * These are the compressed file paths of the three photos. Each stays empty until a pick
     * result for its slot is processed, and the submit check relies on that.
     */
    var frontPhotoPath: String = ""
    var reversePhotoPath: String = ""
    var withUserPhotoPath: String = ""
    /**
     * Request codes tie each picker launch to its slot, and onActivityResult matches on them, so
     * they must stay distinct.
     */
    private val positiveRequestCode = 1001
    private val reverseRequestCode = 1002
    private val byhandRequestCode = 1003
    /**
     * Handler on the main looper, used to run photo compression after onActivityResult has
     * returned.
     */
    val handler: Handler = Handler(Looper.getMainLooper())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        PhotoUtils.initPhotoError()
        // Configures the shared picker with cropping on before any sheet can launch it.
        initImagePicker(true)
    }


    override fun initView() {
        super.initView()
        // Attaching this view lets the presenter report back through uploadResult.
        getMPresenter()?.attachView(this)

        titleView.setOnLeftClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                finish()
            }
        })

        nameLayout.setOnClickListener(this)
        identityLayout.setOnClickListener(this)
        identityPositiveImage.setOnClickListener(this)
        identityReverseImage.setOnClickListener(this)
        identityByhandImage.setOnClickListener(this)
        submitTextView.setOnClickListener(this)

        //初始化显示
        identityNameTextView.text = SPManager.getUserIdentityName()
        identityIdTextView.text = SPManager.getUserIdentityID()
    }

    override fun onResume() {
        super.onResume()

        // Re-read each time the screen comes to the front, for example after returning from the
        // input screen, so the rows show the current stored values.
        identityNameTextView.text = SPManager.getUserIdentityName()
        identityIdTextView.text = SPManager.getUserIdentityID()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)

        // Only a result with the picker's items code is handled; a cancel or any other code leaves
        // the slot's path and preview unchanged.
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {

            if (intent != null && requestCode == positiveRequestCode) {
                val images: ArrayList<ImageItem>? =
                    intent.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS) as ArrayList<ImageItem>
                if (images != null && images.size > 0) {
                    // Only the first item is used, which matches the select limit of one set in
                    // initImagePicker.
                    val imagePath = images[0].path

                    // Compression runs as a task posted to the main looper, so frontPhotoPath is
                    // set only after this method returns. A submit before that task runs still
                    // sees the previous value.
                    handler.post(object : Runnable {
                        override fun run() {
                            frontPhotoPath = PhotoUtils.compressImage(imagePath)
                        }
                    })

                    // The preview shows the original picked file, not the compressed copy.
                    Glide.with(this).load(Uri.fromFile(File(imagePath))).diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(identityPositiveImage)
                }
            } else if (intent != null && requestCode == reverseRequestCode) {
                // Same flow as the front slot, but it writes reversePhotoPath and the reverse
                // preview.
                val images: ArrayList<ImageItem>? =
                    intent.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS) as ArrayList<ImageItem>
                if (images != null && images.size > 0) {
                    val imagePath = images[0].path

                    handler.post(object : Runnable {
                        override fun run() {
                            reversePhotoPath = PhotoUtils.compressImage(imagePath)
                        }
                    })

                    Glide.with(this).load(Uri.fromFile(File(imagePath))).diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(identityReverseImage)
                }
            } else if (intent != null && requestCode == byhandRequestCode) {
                // Same flow again, writing withUserPhotoPath and the byhand preview.
                val images: ArrayList<ImageItem>? =
                    intent.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS) as ArrayList<ImageItem>
                if (images != null && images.size > 0) {
                    val imagePath = images[0].path

                    handler.post(object : Runnable {
                        override fun run() {
                            withUserPhotoPath = PhotoUtils.compressImage(imagePath)
                        }
                    })

                    Glide.with(this).load(Uri.fromFile(File(imagePath))).diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(identityByhandImage)
                }
            }
        }

    }


    /**
     * Builds the sheet once with a callback bound to positiveRequestCode, then shows it on every
     * call.
     */
    private fun showPositiveDialog() {
        if (positiveSelectBottomSheet == null) {
            positiveSelectBottomSheet = IconSelectBottomSheet(this)
            positiveSelectBottomSheet?.setCallback(object : IconSelectBottomSheet.Callback {
                override fun onTVClick(view: View) {
                    when (view.id) {
                        R.id.icon_select_camera -> {
                            val openCameraIntent = Intent(this@UploadIdentityActivity, ImageGridActivity::class.java)
                            // The camera and album launches differ only in this TAKE flag. Both
                            // return through onActivityResult with the same request code.
                            openCameraIntent.putExtra("TAKE", true)
                            startActivityForResult(openCameraIntent, positiveRequestCode)
                        }

                        R.id.icon_select_photo -> {
                            val openAlbumIntent = Intent(this@UploadIdentityActivity, ImageGridActivity::class.java)
                            startActivityForResult(openAlbumIntent, positiveRequestCode)
                        }
                    }

                    // Closes the sheet after any tap it reports, including ids that neither branch
                    // matches.
                    positiveSelectBottomSheet?.cancel()
                }
            })
        }

        positiveSelectBottomSheet?.show()
    }

    /**
     * Mirrors showPositiveDialog, but launches with reverseRequestCode.
     */
    private fun showReverseDialog() {
        if (reverseSelectBottomSheet == null) {
            reverseSelectBottomSheet = IconSelectBottomSheet(this)
            reverseSelectBottomSheet?.setCallback(object : IconSelectBottomSheet.Callback {
                override fun onTVClick(view: View) {
                    when (view.id) {
                        R.id.icon_select_camera -> {
                            val openCameraIntent = Intent(this@UploadIdentityActivity, ImageGridActivity::class.java)
                            openCameraIntent.putExtra("TAKE", true)
                            startActivityForResult(openCameraIntent, reverseRequestCode)
                        }

                        R.id.icon_select_photo -> {
                            val openAlbumIntent = Intent(this@UploadIdentityActivity, ImageGridActivity::class.java)
                            startActivityForResult(openAlbumIntent, reverseRequestCode)
                        }
                    }
                    reverseSelectBottomSheet?.cancel()
                }
            })
        }

        reverseSelectBottomSheet?.show()
    }


    /**
     * Mirrors showPositiveDialog, but launches with byhandRequestCode.
     */
    private fun showByhandDialog() {
        if (byhandSelectBottomSheet == null) {
            byhandSelectBottomSheet = IconSelectBottomSheet(this)
            byhandSelectBottomSheet?.setCallback(object : IconSelectBottomSheet.Callback {
                override fun onTVClick(view: View) {
                    when (view.id) {
                        R.id.icon_select_camera -> {
                            val openCameraIntent = Intent(this@UploadIdentityActivity, ImageGridActivity::class.java)
                            openCameraIntent.putExtra("TAKE", true)
                            startActivityForResult(openCameraIntent, byhandRequestCode)
                        }

                        R.id.icon_select_photo -> {
                            val openAlbumIntent = Intent(this@UploadIdentityActivity, ImageGridActivity::class.java)
                            startActivityForResult(openAlbumIntent, byhandRequestCode)
                        }
                    }
                    byhandSelectBottomSheet?.cancel()
                }
            })
        }

        byhandSelectBottomSheet?.show()
    }


    /**
     * Called through the view contract with the presenter's outcome. Success closes the screen;
     * failure keeps it open with its photos, so submit can be tried again.
     */
    override fun uploadResult(isSucess: Boolean) {
        if (isSucess) {
            ToastUtils2.showToast("提交成功")
            finish()
        } else {
            ToastUtils2.showToast("提交失败")
        }
    }


    /**
     * Settings go on the shared ImagePicker instance, so they stay in place for every later picker
     * launch from this screen.
     */
    fun initImagePicker(isCrop: Boolean) {
        val dm = getResources().getDisplayMetrics()
        val screenWidth = dm.widthPixels
        val screenHeight = dm.heightPixels

        val imagePicker = ImagePicker.getInstance()
        imagePicker.setImageLoader(GlideImageLoader())
        imagePicker.setShowCamera(true)
        imagePicker.setCrop(isCrop)
        imagePicker.isMultiMode = isCrop
        imagePicker.setSaveRectangle(true)
        imagePicker.setSelectLimit(1)
        // Multi-select ends up off, because this call runs after the isMultiMode assignment above.
        imagePicker.setMultiMode(false)
        imagePicker.setStyle(CropImageView.Style.RECTANGLE)
        // The crop frame is three quarters of the screen in each direction. On a 1080x1920 screen
        // that gives 810 by 1440.
        imagePicker.setFocusWidth(screenWidth * 3 / 4)
        imagePicker.setFocusHeight(screenHeight * 3 / 4)
        imagePicker.setOutPutX(500)
        // Output height keeps the screen's aspect at a width of 500. For 1080x1920, 1920*500 =
        // 960000, and integer division by 1080 gives 888.
        imagePicker.setOutPutY(screenHeight * 500 / screenWidth)

    }


}
