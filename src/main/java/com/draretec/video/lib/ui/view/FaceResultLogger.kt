/*
 * Face detection delegate for the TuSDK processor that writes each result to Logcat under the tag
 * "face". Its int argument is not used.
 */
package com.draretec.video.lib.ui.view

import android.util.Log
import org.lasque.tusdk.core.api.engine.TuSdkEngineProcessor

/**
 * Des 检测人脸处理回调
 */
internal object FaceResultLogger : TuSdkEngineProcessor.TuSdkVideoProcesserFaceDetectionDelegate {
    override fun onFaceDetectionResult(
        result: TuSdkEngineProcessor.TuSdkVideoProcesserFaceDetectionResultType?,
        i: Int
    ) {
        Log.d("face", "$result")
    }
}
