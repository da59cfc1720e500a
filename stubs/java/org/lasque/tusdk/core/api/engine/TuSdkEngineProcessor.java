// Stand-in for the TuSDK video SDK (a filter/beauty engine on the GPU, a device here): only the members the app calls.
package org.lasque.tusdk.core.api.engine;

public interface TuSdkEngineProcessor {
    enum TuSdkVideoProcesserFaceDetectionResultType { TuSDKVideoProcesserFaceDetectionResultTypeFaceDetected, TuSDKVideoProcesserFaceDetectionResultTypeNoFaceDetected }

    interface TuSdkVideoProcesserFaceDetectionDelegate {
        void onFaceDetectionResult(TuSdkVideoProcesserFaceDetectionResultType type, int faceCount);
    }
}
