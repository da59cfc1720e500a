// Stand-in for Tencent's QQ Connect SDK (com.tencent.tauth.Tencent, open_sdk): QQ sign-in is a
// third-party service that no registry serves here, so every sign-in reports that the user cancelled.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;

/** The QQ Connect entry point: only the members the app calls. */
public class Tencent {

    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    /** Starts a QQ sign-in; here it ends at once as cancelled. Returns 0 like the SDK's "started". */
    public int login(Activity activity, String scope, IUiListener listener) {
        if (listener != null) {
            listener.onCancel();
        }
        return 0;
    }
}
