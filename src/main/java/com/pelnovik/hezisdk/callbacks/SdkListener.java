/*
 * Base class for per-request callbacks. Only onWebViewOpen must be implemented; every other hook
 * has an empty default, or a default of true for dismissWithTrigger, so a host overrides just what
 * it needs.
 */
package com.pelnovik.hezisdk.callbacks;

import android.content.Context;

import com.pelnovik.hezisdk.floatview.FloatViewManager;
import com.pelnovik.hezisdk.views.HzSDKTriggerView;

/**
 * What the SDK tells the host about one request (HzSdkBean.setListener): its answer, the page it is
 * about to open, the floats it shows. Hosts extend HzSDKListener.
 */
public abstract class SdkListener {

    /** A page is about to open in H5; false keeps it closed (the host may open it itself). */
    public abstract boolean onWebViewOpen(Context context, String url);

    /** The request failed: the answer's text, or a message when there was none. */
    public void onError(String message) {
    }

    /** The request's answer. */
    public void onSuccess(String message) {
    }

    /** The floats shown for the request, so the host can remove them. */
    public void setFloatViewManager(FloatViewManager manager) {
    }

    /** The user tapped beside a big float: true lets it close. */
    public boolean dismissWithTrigger(boolean isDismiss, HzSDKTriggerView triggerView) {
        // With this default, a tap beside a big float always closes it, and isDismiss and
        // triggerView are ignored unless a host overrides.
        return true;
    }

    /** The H5 page closed. */
    public void onWebViewFinish() {
    }
}
