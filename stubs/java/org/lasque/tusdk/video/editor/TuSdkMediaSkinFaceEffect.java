// Stand-in for the TuSDK video SDK (a filter/beauty engine on the GPU, a device here): only the members the app calls.
package org.lasque.tusdk.video.editor;

public class TuSdkMediaSkinFaceEffect extends TuSdkMediaEffectData {
    private final boolean useSkinNatural;

    public TuSdkMediaSkinFaceEffect(boolean useSkinNatural) {
        this.useSkinNatural = useSkinNatural;
    }

    @Override
    public TuSdkMediaEffectDataType getMediaEffectType() {
        return TuSdkMediaEffectDataType.TuSdkMediaEffectDataTypeSkinFace;
    }
}
