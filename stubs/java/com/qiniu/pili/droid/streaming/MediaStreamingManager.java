// Stand-in for Qiniu PLDroid Media Streaming (a device: camera capture and RTMP push); only the members the app calls.
// There is no camera and no encoder: resume() reports the surface created and READY, startStreaming()
// reports STREAMING to the publish URL of the profile (IOERROR without one), switchCamera()
// CAMERA_SWITCHED, pause() SHUTDOWN of a running stream. Listeners are called on the caller's thread.
package com.qiniu.pili.droid.streaming;

import android.content.Context;
import android.opengl.GLSurfaceView;

public class MediaStreamingManager {
    private final Context context;
    private final GLSurfaceView view;
    private StreamingProfile profile;
    private StreamingStateChangedListener stateListener;
    private StreamingSessionListener sessionListener;
    private SurfaceTextureCallback surfaceCallback;
    private StreamingPreviewCallback previewCallback;
    private boolean previewMirror;
    private boolean encodingMirror;
    private boolean resumed;
    private boolean streaming;

    public MediaStreamingManager(Context context, GLSurfaceView view, AVCodecType type) {
        this.context = context;
        this.view = view;
    }

    /**
     * Ignores the camera and microphone settings and always returns true. The SDK checks those
     * settings and applies them when it prepares.
     */
    public boolean prepare(CameraStreamingSetting camera, MicrophoneStreamingSetting mic, StreamingProfile profile) {
        this.profile = profile;
        return true;
    }

    public void setStreamingStateListener(StreamingStateChangedListener l) { stateListener = l; }
    public void setStreamingSessionListener(StreamingSessionListener l) { sessionListener = l; }
    public void setSurfaceTextureCallback(SurfaceTextureCallback c) { surfaceCallback = c; }
    /**
     * The preview callback and both mirror flags are only stored here; this stub never calls the
     * callback or uses the flags.
     */
    public void setStreamingPreviewCallback(StreamingPreviewCallback c) { previewCallback = c; }
    public void setPreviewMirror(boolean mirror) { previewMirror = mirror; }
    public boolean setEncodingMirror(boolean mirror) { encodingMirror = mirror; return true; }
    public void setStreamingProfile(StreamingProfile profile) { this.profile = profile; }

    public boolean resume() {
        if (resumed) return true;
        resumed = true;
        if (surfaceCallback != null) surfaceCallback.onSurfaceCreated();
        notify(StreamingState.READY);
        return true;
    }

    public void pause() {
        if (!resumed) return;
        resumed = false;
        if (surfaceCallback != null) surfaceCallback.onSurfaceDestroyed();
        if (streaming) {
            streaming = false;
            notify(StreamingState.SHUTDOWN);
        }
    }

    public boolean startStreaming() {
        String url = profile == null ? null : profile.getPublishUrl();
        if (url == null || url.isEmpty()) {
            notify(StreamingState.IOERROR);
            return false;
        }
        streaming = true;
        notify(StreamingState.STREAMING);
        return true;
    }

    /**
     * The requested facing is ignored; only the state is reported.
     */
    public boolean switchCamera(CameraStreamingSetting.CAMERA_FACING_ID facing) {
        notify(StreamingState.CAMERA_SWITCHED);
        return true;
    }

    public void destroy() {
        streaming = false;
        resumed = false;
        stateListener = null;
        surfaceCallback = null;
    }

    private void notify(StreamingState state) {
        if (stateListener != null) stateListener.onStateChanged(state, null);
    }
}
