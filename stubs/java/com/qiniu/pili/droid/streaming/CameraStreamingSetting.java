// Stand-in for Qiniu PLDroid Media Streaming (a device: camera capture and RTMP push); only the members the app calls.
package com.qiniu.pili.droid.streaming;

public class CameraStreamingSetting {
    public enum PREVIEW_SIZE_LEVEL { SMALL, MEDIUM, LARGE }
    public enum PREVIEW_SIZE_RATIO { RATIO_4_3, RATIO_16_9 }
    public enum VIDEO_FILTER_TYPE { VIDEO_FILTER_NONE, VIDEO_FILTER_BEAUTY }
    public enum CAMERA_FACING_ID { CAMERA_FACING_BACK, CAMERA_FACING_FRONT, CAMERA_FACING_3RD }

    String focusMode;
    int cameraId;
    PREVIEW_SIZE_LEVEL sizeLevel = PREVIEW_SIZE_LEVEL.MEDIUM;
    PREVIEW_SIZE_RATIO sizeRatio = PREVIEW_SIZE_RATIO.RATIO_16_9;
    boolean builtInFaceBeauty;
    VIDEO_FILTER_TYPE filter = VIDEO_FILTER_TYPE.VIDEO_FILTER_NONE;

    /**
     * These setters only store their values and nothing in this stub reads them. The SDK applies
     * them to the camera it opens.
     */
    public CameraStreamingSetting setFocusMode(String mode) { focusMode = mode; return this; }
    public CameraStreamingSetting setCameraId(int id) { cameraId = id; return this; }
    public CameraStreamingSetting setCameraPrvSizeLevel(PREVIEW_SIZE_LEVEL level) { sizeLevel = level; return this; }
    public CameraStreamingSetting setCameraPrvSizeRatio(PREVIEW_SIZE_RATIO ratio) { sizeRatio = ratio; return this; }
    public CameraStreamingSetting setBuiltInFaceBeautyEnabled(boolean enabled) { builtInFaceBeauty = enabled; return this; }
    public CameraStreamingSetting setVideoFilter(VIDEO_FILTER_TYPE type) { filter = type; return this; }

    /** The display orientation of the opened camera: portrait capture, 90 degrees. */
    public int getCameraDisplayOrientation() { return 90; }
}
