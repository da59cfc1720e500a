// Stand-in for the TuSDK video SDK (a filter/beauty engine on the GPU, a device here): only the members the app calls.
package org.lasque.tusdk.core.struct;

public class TuSdkSize {
    public int width;
    public int height;
}
