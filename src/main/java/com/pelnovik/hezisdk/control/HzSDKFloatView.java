/*
 * Wraps one request's FloatViewManager so a host can remove those floats without reaching the
 * manager itself.
 */
package com.pelnovik.hezisdk.control;

import com.pelnovik.hezisdk.floatview.FloatViewManager;

/**
 * The host's handle on the floats one request showed (HzSDKListener.returnFloatView).
 */
public class HzSDKFloatView {

    /**
     * Fixed at construction, so dismiss acts only on the floats of the request that made this
     * handle.
     */
    private final FloatViewManager manager;

    public HzSDKFloatView(FloatViewManager manager) {
        this.manager = manager;
    }

    /** Removes the SDK's floats. */
    public void dismiss() {
        manager.clearAll(0);
    }
}
