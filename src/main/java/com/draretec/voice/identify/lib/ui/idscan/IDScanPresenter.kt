/*
 * Runs an ID-card verification flow for the attached view. It starts the Baidu OCR SDK, reads the
 * name and number from a card photo, then crops the saved card image and sends it with a saved
 * head shot to a face-compare service. The score is parsed from the JSON reply, truncated, and
 * submitted with the user's name and id. Only an authenticated reply leads to a user update
 * through a routed VoiceService and then a success report. The failure paths report false through
 * onFaceCompareResult, and several calls require an attached view because they use view!!.
 */
package com.draretec.voice.identify.lib.ui.idscan

import android.graphics.Bitmap
import android.text.TextUtils
import android.util.Log
import com.alibaba.android.arouter.launcher.ARouter
import com.baidu.ocr.sdk.OCR
import com.baidu.ocr.sdk.OnResultListener
import com.baidu.ocr.sdk.exception.OCRError
import com.baidu.ocr.sdk.model.AccessToken
import com.baidu.ocr.sdk.model.IDCardParams
import com.baidu.ocr.sdk.model.IDCardResult
import com.draretec.voice.baselib.base.BasePresenter
import com.draretec.voice.baselib.provider.route.VoiceService
import com.draretec.voice.baselib.util.LogUtils2
import com.draretec.voice.face.lib.model.ResponseResult
import com.draretec.voice.face.lib.network.APIService
import com.draretec.voice.face.lib.network.FaceException
import com.draretec.voice.face.lib.network.OnHttpResultListener
import com.draretec.voice.face.lib.util.ImageSaveUtil
import com.draretec.voice.identify.lib.util.ImageFileUtil
import com.draretec.voice.identify.lib.ui.contact.SyIDScanContact
import com.draretec.voice.identify.lib.ui.model.SyIDScanModel
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.json.JSONException
import org.json.JSONObject
import java.io.File

class IDScanPresenter : BasePresenter<SyIDScanContact.IDScanView>(), SyIDScanContact.IDScanPresenterContract {

    /**
     * The model is built on first use, which only happens through getModel when a certificate is
     * submitted.
     */
    private val modelDelegate: SyIDScanModel by lazy {
        SyIDScanModel()
    }

    // 初始化 OCR SDK
    override fun initOCRSDK() {
        // The token outcome goes to the view as true or false. The view must be attached at call
        // time because its context is taken with view!!.
        OCR.getInstance().initAccessToken(object : OnResultListener<AccessToken> {
            override fun onResult(accessToken: AccessToken?) {
                LogUtils2.d(accessToken?.accessToken.toString())
                view?.onAccessTokenResult(true)
            }

            override fun onError(error: OCRError?) {
                LogUtils2.d(error?.message.toString())
                view?.onAccessTokenResult(false)
            }
        }, view!!.getActivityContext())
    }

    // 比对
    override fun compare(username: String?, userid: String?) {
        // If either value is null, nothing happens: no loading indicator is shown and no result
        // callback is made.
        if (username != null && userid != null) {
            view?.showLoading(true)

            // A single dummy item moves the image loading and cropping onto the io scheduler. Any
            // exception thrown there, including a null bitmap, posts a false result back on the
            // main thread.
            Observable.just("")
                .subscribeOn(Schedulers.io())
                .`as`(view!!.bindAutoDispose())
                .subscribe({
            val context = view!!.getActivityContext()
            val file = ImageFileUtil.getSaveFile(view!!.getActivityContext())
            val bitmap = ImageSaveUtil.loadBitmapFromPath(context, file.absolutePath)
            // 截取图片右上部分
            val cutBitmap = Bitmap.createBitmap(
                bitmap!!,
                bitmap.width - bitmap.width * 2 / 5,
                0,
                bitmap.width * 2 / 5,
                bitmap.height * 3 / 5
            )
            // The saved crop is the right 2/5 of the width and the top 3/5 of the height. For
            // example, a 1000x600 image gives a region starting at x=600, 400 wide and 360 tall.
            ImageSaveUtil.saveBitmapToSDCard(view!!.getActivityContext(), cutBitmap, "half_id.jpg")
            // The cropped card image is saved and then located again by the same file name, so
            // both calls must use the same name.
            val idCardPath = ImageSaveUtil.getBitmapPathFromSDCard(view!!.getActivityContext(), "half_id.jpg")
            val headPath = ImageSaveUtil.loadCameraTempPath(view!!.getActivityContext(), "best_head.jpg")
            // The cropped card path and the head-shot path go to the face-compare request in that
            // order.
            faceCompare(username, userid, idCardPath, headPath)
                }, { AndroidSchedulers.mainThread().scheduleDirect { view?.onFaceCompareResult(false) } })
        }
    }

    // 识别身份证
    override fun recIDCard(idCardSide: String, filePath: String) {
        Log.d("", filePath)
        val param = IDCardParams()
        param.imageFile = File(filePath)
        // 设置身份证正反面
        param.idCardSide = idCardSide
        // 设置方向检测
        param.isDetectDirection = true
        // On success, the words may be null when a field is missing, and the error is null. On
        // failure, both strings are empty and the OCR error is passed along.
        OCR.getInstance().recognizeIDCard(param, object : OnResultListener<IDCardResult> {
            override fun onResult(result: IDCardResult?) {
                val idNumber = result?.idNumber
                val userName = result?.name
                view?.onIdCardResult(idNumber?.words, userName?.words, null)
            }

            override fun onError(error: OCRError) {
                view?.onIdCardResult("", "", error)
            }
        })
    }

    // 人脸比对
    private fun faceCompare(username: String, userid: String, idCardPath: String, headPath: String) {
        val fileCard = File(idCardPath)
        val fileLive = File(headPath)

        APIService.getInstance().faceCompare(object : OnHttpResultListener<ResponseResult> {
            override fun onResult(result: ResponseResult?) {
                if (result != null) {
                    val jsRes = result.jsonRes
                    // When the reply has no usable score, parseResult returns an empty string, and
                    // that empty score is still submitted.
                    val score = parseResult(jsRes)
                    updateResult(username, userid, score)
                } else {
                    view?.onFaceCompareResult(false)
                }
            }

            override fun onError(exc: FaceException?) {
                view?.onFaceCompareResult(false)
            }
        }, fileCard, fileLive)
    }

    /**
     * Success is reported only when the server returns is_auth equal to 1 and the later updateUser
     * callback fires. If the route does not resolve to a VoiceService, the safe cast gives null
     * and no result is reported.
     */
    private fun updateResult(username: String, userid: String, score: String) {
        getModel().submitCert(username, userid, score)
            .`as`(view!!.bindAutoDispose())
            .subscribe({
                val userCertBean = it.data
                if (userCertBean != null && userCertBean.is_auth() == 1) {
                    val voiceService = ARouter.getInstance().build("/voice/chatRoom").navigation() as? VoiceService
                    voiceService?.updateUser({
                        view?.onFaceCompareResult(true)
                    })

                } else {
                    view?.onFaceCompareResult(false)
                }
            }, {
                view?.onFaceCompareResult(false)
            })
    }

    /**
     * Returns an empty string when the text is empty, when "result" is absent, or when parsing
     * fails. A missing "score" key makes getDouble throw JSONException, which is caught here.
     */
    private fun parseResult(jsRes: String): String {
        var score = ""
        if (!TextUtils.isEmpty(jsRes)) {
            try {
                val jsonObject = JSONObject(jsRes)
                val jsResult = jsonObject.optJSONObject("result")
                if (jsResult != null) {
                    val dScore = jsResult.getDouble("score")
                    score = getDecimalString(dScore)
                    LogUtils2.debug("CompareActivity", "score is:${dScore}")
                }
            } catch (exc: JSONException) {
                exc.printStackTrace()
            }

        }
        return score
    }

    // 正数保留一位小数, 负数保留两位小数
    private fun getDecimalString(dScore: Double): String {
        // Truncates rather than rounds, working on the text of the double. For example, 87.6543
        // becomes "87.6" and -1.2345 becomes "-1.23". Zero and values already short enough are
        // returned unchanged.
        var positionInt = dScore.toString().indexOf('.')
        var res = dScore.toString()
        if (dScore > 0) {
            if (positionInt > 0 && positionInt < res.length - 2) {
                res = res.substring(0, positionInt + 2)
            }
        } else if (dScore < 0) {
            if (positionInt > 0 && positionInt < res.length - 3) {
                res = res.substring(0, positionInt + 3)
            }
        }
        return res
    }

    /**
     * Gives access to the lazily created model.
     */
    private fun getModel(): SyIDScanModel {
        return modelDelegate
    }
}
