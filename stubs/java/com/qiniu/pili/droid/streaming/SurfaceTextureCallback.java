// Stand-in for Qiniu PLDroid Media Streaming (a device: camera capture and RTMP push); only the members the app calls.
package com.qiniu.pili.droid.streaming;

public interface SurfaceTextureCallback {
    void onSurfaceCreated();
    void onSurfaceChanged(int width, int height);
    void onSurfaceDestroyed();
    int onDrawFrame(int texId, int width, int height, float[] transformMatrix);
}
