/*
 * Pairs the ID scan screen with its presenter. The presenter runs the OCR set-up, then card
 * recognition, then the face comparison, and answers through the view's three result callbacks.
 */
package com.draretec.voice.identify.lib.ui.contact

import android.content.Context
import com.baidu.ocr.sdk.exception.OCRError
import com.draretec.voice.baselib.base.BaseView

/**
 * The real-name ID scan (SyIDScanActivity, IDScanPresenter): OCR set-up, ID card recognition, then the
 * face check against the card, whose score goes to the server.
 */
interface SyIDScanContact {

    interface IDScanView : BaseView {
        fun getActivityContext(): Context

        fun showLoading(showContent: Boolean)

        fun cancelLoading()

        /** Whether the OCR SDK got its access token. */
        fun onAccessTokenResult(success: Boolean)

        /** The card's ID number and name, or the recognition error. */
        fun onIdCardResult(id: String?, name: String?, error: OCRError?)

        /** Whether the face matched the card and the server took the verification. */
        fun onFaceCompareResult(success: Boolean)
    }

    interface IDScanPresenterContract {
        fun initOCRSDK()

        /**
         * idCardSide names the side of the card being read, and filePath is the photo to read.
         */
        fun recIDCard(idCardSide: String, filePath: String)

        /**
         * Takes the recognised name and ID number, either of which may be null.
         */
        fun compare(username: String?, userid: String?)
    }
}
