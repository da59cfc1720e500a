// Stand-in for the TuSDK video SDK (a filter/beauty engine on the GPU, a device here): only the members the app calls.
package org.lasque.tusdk.api.engine;

import android.graphics.Bitmap;
import java.nio.IntBuffer;
import org.lasque.tusdk.core.seles.tusdk.FilterWrap;
import org.lasque.tusdk.core.struct.TuSdkSize;
import org.lasque.tusdk.core.utils.hardware.CameraConfigs;
import org.lasque.tusdk.video.editor.TuSdkMediaEffectData;

public interface TuSdkFilterEngine {
    interface TuSdkFilterEngineListener {
        void onFilterChanged(FilterWrap filter);
        void onPictureDataCompleted(IntBuffer buffer, TuSdkSize size);
        void onPreviewScreenShot(Bitmap previewImage);
    }

    void snatchFrame(byte[] frame);
    int processFrame(int texId, int width, int height, long timestamp);
    void onSurfaceChanged(int width, int height);
    CameraConfigs.CameraFacing getCameraFacing();
    boolean addMediaEffectData(TuSdkMediaEffectData data);
    void removeMediaEffectsWithType(TuSdkMediaEffectData.TuSdkMediaEffectDataType type);
    void release();
}
