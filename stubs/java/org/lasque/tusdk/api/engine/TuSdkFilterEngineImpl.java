// Stand-in for the TuSDK video SDK (a filter/beauty engine on the GPU, a device here): only the members the app calls.
// No GPU: frames go through unchanged; the engine keeps its settings and the effects added to it
// (one per type, as the SDK does for filters and face effects).
package org.lasque.tusdk.api.engine;

import java.util.LinkedHashMap;
import java.util.Map;
import org.lasque.tusdk.core.api.engine.TuSdkEngineProcessor;
import org.lasque.tusdk.core.type.ColorFormatType;
import org.lasque.tusdk.core.utils.hardware.CameraConfigs;
import org.lasque.tusdk.core.utils.hardware.InterfaceOrientation;
import org.lasque.tusdk.core.utils.image.ImageOrientation;
import org.lasque.tusdk.video.editor.TuSdkMediaEffectData;

public class TuSdkFilterEngineImpl implements TuSdkFilterEngine {
    private final Map<TuSdkMediaEffectData.TuSdkMediaEffectDataType, TuSdkMediaEffectData> effects = new LinkedHashMap<>();
    private TuSdkFilterEngineListener listener;
    private CameraConfigs.CameraFacing cameraFacing = CameraConfigs.CameraFacing.Front;
    private InterfaceOrientation interfaceOrientation = InterfaceOrientation.Portrait;
    private ImageOrientation inputOrientation = ImageOrientation.Up;
    private ImageOrientation outputOrientation = ImageOrientation.Up;
    private ImageOrientation yuvOrientation = ImageOrientation.Up;
    private ColorFormatType yuvFormat = ColorFormatType.NV21;
    private boolean faceDetection;
    private boolean outputYuv;
    private TuSdkEngineProcessor.TuSdkVideoProcesserFaceDetectionDelegate faceDelegate;
    private boolean started;
    private byte[] lastFrame;

    /**
     * Both arguments are ignored in this stub, unlike the SDK, which configures the engine from
     * them.
     */
    public TuSdkFilterEngineImpl(boolean textureOutput, boolean enableLiveSticker) {
    }

    public void setFilterChangedListener(TuSdkFilterEngineListener l) { listener = l; }
    public void setCameraFacing(CameraConfigs.CameraFacing facing) { cameraFacing = facing; }
    public void setInterfaceOrientation(InterfaceOrientation o) { interfaceOrientation = o; }
    public void setInputImageOrientation(ImageOrientation o) { inputOrientation = o; }
    public void setOutputImageOrientation(ImageOrientation o) { outputOrientation = o; }
    public void setEnableFaceDetection(boolean enable) { faceDetection = enable; }
    public void setEnableOutputYUVData(boolean enable) { outputYuv = enable; }
    public void setYuvOutputImageFormat(ColorFormatType format) { yuvFormat = format; }
    public void setYuvOutputOrienation(ImageOrientation o) { yuvOrientation = o; }
    /**
     * The delegate is only stored: it is never called, so no face-detection result arrives, unlike
     * the SDK.
     */
    public void setFaceDetectionDelegate(TuSdkEngineProcessor.TuSdkVideoProcesserFaceDetectionDelegate d) { faceDelegate = d; }

    public void onSurfaceCreated() { started = true; }

    @Override public void snatchFrame(byte[] frame) { lastFrame = frame; }
    @Override public int processFrame(int texId, int width, int height, long timestamp) { return texId; }
    @Override public void onSurfaceChanged(int width, int height) { }
    @Override public CameraConfigs.CameraFacing getCameraFacing() { return cameraFacing; }

    @Override
    public synchronized boolean addMediaEffectData(TuSdkMediaEffectData data) {
        if (data == null) return false;
        // The listener is never told here; the SDK reports a filter change through
        // onFilterChanged.
        effects.put(data.getMediaEffectType(), data);
        return true;
    }

    @Override
    public synchronized void removeMediaEffectsWithType(TuSdkMediaEffectData.TuSdkMediaEffectDataType type) {
        effects.remove(type);
    }

    @Override
    public synchronized void release() {
        effects.clear();
        started = false;
    }
}
