/*
 * Sets SdkCore up on the first init call that brings a non-null context. Later or concurrent calls
 * do nothing because of the synchronized flag check. A null context leaves the flag unset, so a
 * later call with a context still sets the core up.
 */
package com.pelnovik.hezisdk.utils;

import android.content.Context;

import com.pelnovik.hezisdk.core.SdkCore;

/**
 * SdkApi.initCore: sets the core up once per process, whatever the number of calls.
 */
public class SdkInitializer {

    private static final SdkInitializer instance = new SdkInitializer();

    private boolean inited;

    public static SdkInitializer getInstance() {
        return instance;
    }

    public synchronized void init(Context context) {
        if (!inited && context != null) {
            SdkCore.getInstance().init(context);
            inited = true;
        }
    }
}
