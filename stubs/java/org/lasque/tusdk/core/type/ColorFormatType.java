// Stand-in for the TuSDK video SDK (a filter/beauty engine on the GPU, a device here): only the members the app calls.
package org.lasque.tusdk.core.type;

public enum ColorFormatType { NV21, I420 }
