/*
 * Adapts SdkListener to host-facing names. The three final overrides forward onError, onSuccess
 * and setFloatViewManager to abstract methods that a host must implement, along with
 * onWebViewShareClick, while onWebViewOpen stays abstract from the parent.
 */
package com.pelnovik.hezisdk.listener;

import android.content.Context;

import com.pelnovik.hezisdk.callbacks.SdkListener;
import com.pelnovik.hezisdk.control.HzSDKFloatView;
import com.pelnovik.hezisdk.floatview.FloatViewManager;

/**
 * The listener hosts give an HzSdkBean: SdkListener's answers under the host-facing names
 * (requestError, requestSuccess) and the floats handed back as an HzSDKFloatView.
 */
public abstract class HzSDKListener extends SdkListener {

    public abstract void requestError(String message);

    public abstract void requestSuccess(String message);

    public abstract void returnFloatView(HzSDKFloatView floatView);

    /** A share asked for by the page (title, text, page URL, picture, link to share). */
    public abstract void onWebViewShareClick(Context context, String title, String content, String url,
                                             String imageUrl, String shareUrl);

    /**
     * final, so a host cannot bypass requestError by overriding onError directly; the message
     * passes through unchanged.
     */
    @Override
    public final void onError(String message) {
        requestError(message);
    }

    @Override
    public final void onSuccess(String message) {
        requestSuccess(message);
    }

    @Override
    public final void setFloatViewManager(FloatViewManager manager) {
        // Each call wraps the manager in a new HzSDKFloatView.
        returnFloatView(new HzSDKFloatView(manager));
    }
}
