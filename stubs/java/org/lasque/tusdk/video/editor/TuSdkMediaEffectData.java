// Stand-in for the TuSDK video SDK (a filter/beauty engine on the GPU, a device here): only the members the app calls.
package org.lasque.tusdk.video.editor;

import java.util.LinkedHashMap;
import java.util.Map;
import org.lasque.tusdk.core.seles.SelesParameters;

/** An effect the engine applies, with its named arguments. */
public abstract class TuSdkMediaEffectData {
    public enum TuSdkMediaEffectDataType {
        TuSdkMediaEffectDataTypeFilter, TuSdkMediaEffectDataTypeComic, TuSdkMediaEffectDataTypeSkinFace,
        TuSdkMediaEffectDataTypePlasticFace, TuSdkMediEffectDataTypeStickerImage, TuSdkMediaEffectDataTypeText,
        TuSdkMediaEffectDataTypeTransition
    }

    private final Map<String, SelesParameters.FilterArg> args = new LinkedHashMap<>();
    private boolean submitted;

    public abstract TuSdkMediaEffectDataType getMediaEffectType();

    public SelesParameters.FilterArg getFilterArg(String key) {
        SelesParameters.FilterArg arg = args.get(key);
        if (arg == null) {
            arg = new SelesParameters.FilterArg(key);
            args.put(key, arg);
        }
        return arg;
    }

    public void submitParameters() {
        submitted = true;
    }
}
