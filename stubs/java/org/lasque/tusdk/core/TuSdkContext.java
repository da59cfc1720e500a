// Stand-in for the TuSDK video SDK (a filter/beauty engine on the GPU, a device here): only the members the app calls.
package org.lasque.tusdk.core;

import com.draretec.voice.baselib.BaseApplication;

public class TuSdkContext {
    /** The app's string resource of that name; the name itself when there is none. */
    public static String getString(String name) {
        android.content.Context c = BaseApplication.INSTANCE;
        int id = c.getResources().getIdentifier(name, "string", c.getPackageName());
        return id == 0 ? name : c.getString(id);
    }
}
