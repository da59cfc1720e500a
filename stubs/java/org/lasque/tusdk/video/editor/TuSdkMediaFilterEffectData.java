// Stand-in for the TuSDK video SDK (a filter/beauty engine on the GPU, a device here): only the members the app calls.
package org.lasque.tusdk.video.editor;

public class TuSdkMediaFilterEffectData extends TuSdkMediaEffectData {
    private final String code;

    public TuSdkMediaFilterEffectData(String code) {
        this.code = code;
    }

    @Override
    public TuSdkMediaEffectDataType getMediaEffectType() {
        return TuSdkMediaEffectDataType.TuSdkMediaEffectDataTypeFilter;
    }
}
