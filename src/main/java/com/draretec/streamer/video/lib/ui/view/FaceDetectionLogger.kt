/*
 * TuSdk face-detection delegate that only debug-logs each result type under the tag "face"; the
 * integer argument is unused, and a null type prints as "null".
 */
package com.draretec.streamer.video.lib.ui.view

import android.util.Log
import org.lasque.tusdk.core.api.engine.TuSdkEngineProcessor

internal object FaceDetectionLogger : TuSdkEngineProcessor.TuSdkVideoProcesserFaceDetectionDelegate {
    override fun onFaceDetectionResult(tuSdkVideoProcesserFaceDetectionResultType: TuSdkEngineProcessor.TuSdkVideoProcesserFaceDetectionResultType?, i: Int) {
        Log.d("face", "" + tuSdkVideoProcesserFaceDetectionResultType)
    }
}
