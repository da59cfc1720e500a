// Stand-in for the TuSDK video SDK (a filter/beauty engine on the GPU, a device here): only the members the app calls.
package org.lasque.tusdk.video.editor;

public class TuSdkMediaPlasticFaceEffect extends TuSdkMediaEffectData {

    public TuSdkMediaPlasticFaceEffect() {
    }

    @Override
    public TuSdkMediaEffectDataType getMediaEffectType() {
        return TuSdkMediaEffectDataType.TuSdkMediaEffectDataTypePlasticFace;
    }
}
