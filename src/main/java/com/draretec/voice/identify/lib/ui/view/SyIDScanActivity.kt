/*
 * Runs an identity check that combines an ID-card photo with a face comparison. The presenter
 * first initialises OCR and reports back through onAccessTokenResult. The user then photographs
 * the card front in CameraActivity, and the saved image is passed to the presenter for
 * recognition. onIdCardResult checks the age encoded in the number against a configured limit
 * before it launches face detection. When face detection returns OK, the presenter is asked to
 * compare and answers through onFaceCompareResult. The recognised values are held in companion
 * fields between those two steps.
 */
package com.draretec.voice.identify.lib.ui.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.Button
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.baidu.ocr.sdk.OCR
import com.baidu.ocr.sdk.exception.OCRError
import com.draretec.voice.baselib.base.BaseMVPActivity
import com.draretec.voice.baselib.provider.SPManager
import com.draretec.voice.baselib.util.CommonDialog
import com.draretec.voice.baselib.util.DurationFormatter
import com.draretec.voice.baselib.util.LogUtils2
import com.draretec.voice.baselib.util.ToastUtils2
import com.draretec.voice.baselib.widget.TitleLayout
import com.draretec.voice.face.lib.ui.FaceDetectExpActivity
import com.draretec.voice.identify.lib.R
import com.draretec.voice.identify.lib.ui.contact.SyIDScanContact
import com.draretec.voice.identify.lib.ui.idscan.IDScanPresenter
import com.draretec.voice.identify.lib.util.ImageFileUtil
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

@Route(path = "/identify/scan")
class SyIDScanActivity : BaseMVPActivity<IDScanPresenter>(), SyIDScanContact.IDScanView {

  /**
   * onActivityResult tells the two launched screens apart by these request codes, 102 for the
   * camera and 1 for face detection.
   */
  private val REQUEST_CODE_CAMERA = 102

  private val REQUEST_TRACK_FACE = 1

  private var idnumber: String = ""
  private var username: String = ""
  /**
   * Defaults to true when the launching intent has no "is_from_set" extra. When it is true, each
   * success path routes to /identify/main before closing.
   */
  private var isFromSet: Boolean = true
  override fun provideLayout(): Int = R.layout.activity_sy_idscan

  override fun initView() {
    super.initView()
    isFromSet = intent.getBooleanExtra("is_from_set", true)
    mTitleLayout.setOnLeftClickListener(View.OnClickListener { finish() })

    // The loading state stays until onAccessTokenResult; if initialisation fails, the screen closes.
    mStateLayout.showLoading(false)
    getMPresenter()?.attachView(this)
    getMPresenter()?.initOCRSDK()
    initClickListener()

  }

  override fun getActivityContext(): Context = this

  override fun showLoading(showContent: Boolean) {
    mStateLayout.showLoading(showContent)
  }

  override fun cancelLoading() {
    mStateLayout.showContent()
  }

  override fun onAccessTokenResult(success: Boolean) {
    // Wrapped in runOnUIThread because it changes views and may finish the activity.
    runOnUIThread {
      mStateLayout.showContent()
      if (!success) {
        ToastUtils2.showLongToast("身份认证暂不可用,请稍后再试")
        finish()
      }
    }

  }

  private fun initClickListener() {
    mBtnScan.setOnClickListener {
      gotoAuth()
    }
  }

  private fun gotoAuth() {
    // The camera screen receives the output path, the card side to capture, the OCR license as its
    // native token, and the native flag.
    val intent = Intent(this, CameraActivity::class.java).apply {
      putExtra("outputFilePath", ImageFileUtil.getSaveFile(this@SyIDScanActivity)
          .absolutePath)
      putExtra("contentType", "IDCardFront")
      val instance: OCR = OCR.getInstance()
      putExtra("nativeToken", instance.license)
      putExtra("nativeEnable", true)
    }

    startActivityForResult(intent, REQUEST_CODE_CAMERA)
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    if (requestCode == REQUEST_CODE_CAMERA && resultCode == Activity.RESULT_OK) {
      if (data != null) {
        val contentType = data.getStringExtra("contentType")
        // The image path is looked up again through ImageFileUtil rather than read from the result
        // intent, so it must resolve to the file given as outputFilePath.
        val file = ImageFileUtil.getSaveFile(applicationContext)
        val filePath = file.absolutePath
        if (!TextUtils.isEmpty(contentType)) {
          if ("IDCardFront" == contentType) {
            getMPresenter()?.recIDCard("front", filePath)
          } else if ("IDCardBack" == contentType) {
            getMPresenter()?.recIDCard("back", filePath)
          }
        }
      }
    } else if (requestCode == REQUEST_TRACK_FACE && resultCode == Activity.RESULT_OK) {
      // compare receives the companion values that onIdCardResult stored before face detection was
      // launched.
      getMPresenter()?.compare(mUserID, mUserName)
    }
  }

  override fun onIdCardResult(id: String?, name: String?, error: OCRError?) {
    if (error != null) {
      ToastUtils2.showToast("身份证识别失败")
      LogUtils2.log(error.message)
      return
    } else {
      LogUtils2.log("$id, $name")
      // Stored in companion fields so the values are still there when the face-detection result
      // arrives.
      mUserID = name
      mUserName = id
      // Only 18-character numbers go on, so the substring below cannot run past the end of the
      // string.
      if (id == null || id.length != 18) {
        ToastUtils2.showToast("身份证识别失败")
        return
      }
      // birth date (yyyyMMdd) sits at positions 6..13 of the 18-digit ID number
      val dataString = id.substring(6, 14)
      val age = DurationFormatter.getAgeFromDate(dataString,"yyyyMMdd")
      LogUtils2.log("$dataString   $age")

      // The limit comes from preferences and defaults to "18", and any parse failure also falls
      // back to 18.
      val ageLimit = try {
        val ageString = SPManager.getKeyValue(SPManager.KEY_BOOT_CONFIG_IDENTIFY_AGE,"18")
        Integer.parseInt(ageString)
      } catch (e: Exception) {18}
      // An age equal to the limit passes. For example, with a limit of 18 an age of 17 shows the
      // dialog and face detection is never started.
      if (age < ageLimit){
        runOnUIThread {
          val isAllow = SPManager.getUnderageMode()
          val dialog = CommonDialog(this)
          // An underage mode of 0 selects the id_scan_child message and lets the confirm button
          // route to /identify/main. Any other mode shows id_scan_child_1 and only closes the
          // screen.
          if (isAllow == 0){
            var string = resources.getString(R.string.id_scan_child)
            dialog.setMessage(string)
          } else {
            var string = resources.getString(R.string.id_scan_child_1)
            dialog.setMessage(string)
          }

              dialog.setPositiveText("确定")
              dialog.setPositiveListener(View.OnClickListener {
                if (isAllow == 0) {
                  if (isFromSet){
                    ARouter.getInstance().build("/identify/main").navigation()
                  }
                  finish()
                } else {
                  finish()
                }
              })
              // Because the dialog cannot be cancelled, the confirm button is the only way to
              // leave it.
              dialog.setDialogCancelable(false)
              .show()
        }
        return
      }
      startActivityForResult(Intent(this, FaceDetectExpActivity::class.java), REQUEST_TRACK_FACE)
    }

  }

  override fun onFaceCompareResult(success: Boolean) {
    if (success) {
      if (isFromSet){
        ARouter.getInstance().build("/identify/main").navigation()
      }
      finish()
    } else {
      mStateLayout.showContent()
      // The retry button restarts from the camera capture through gotoAuth, and cancel closes the
      // screen.
      CommonDialog(this)
          .setMessage(resources.getString(R.string.id_scan_auth_fail))
          .setNegativeText("取消")
          .setPositiveText("重新认证")
          .setNegativeListener(View.OnClickListener {
            finish()
          })
          .setPositiveListener(View.OnClickListener { gotoAuth() })
          .setDialogCancelable(false)
          .show()
    }
  }

  private fun runOnUIThread(block: () -> Unit) {
    // The work is subscribed on the main thread and just emits synchronously, so block runs on
    // that thread. Errors are only logged.
    Observable.just("")
        .subscribeOn(AndroidSchedulers.mainThread())
        .subscribe({ block() }) { LogUtils2.log(it.message) }
  }

  companion object {
    /**
     * Because these fields are companion fields, all instances share them and they keep their
     * values after the activity finishes.
     */
    private var mUserID: String? = ""
    private var mUserName: String? = ""
  }

  private val mTitleLayout by lazy {
    findViewById<TitleLayout>(R.id.id_scan_titlelayout)
  }
  private val mBtnScan by lazy {
    findViewById<Button>(R.id.sy_idscan_btn_scan)
  }
}
