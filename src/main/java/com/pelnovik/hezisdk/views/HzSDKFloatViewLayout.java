/*
 * Shows a small trigger float in a window of its own. setData binds the listener, picture and rule
 * through HzSDKTriggerView. showAt asks FloatWindowHelper for a wrap-content window at a screen
 * point, and dismiss removes that window. Call setData before showAt, or the picture is empty and
 * taps on it do nothing.
 */
package com.pelnovik.hezisdk.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;

import com.pelnovik.hezisdk.callbacks.SdkListener;
import com.pelnovik.hezisdk.floatview.FloatWindowHelper;
import com.pelnovik.hezisdk.floatview.TriggerRule;

/**
 * A small float in a window of its own at a point of the screen (FloatViewManager.showIcon).
 */
public class HzSDKFloatViewLayout extends HzSDKTriggerView {

    private final FloatWindowHelper windowHelper;

    public HzSDKFloatViewLayout(Context context) {
        super(context);
        windowHelper = FloatWindowHelper.create(context);
    }

    public void setData(SdkListener listener, Bitmap bitmap, TriggerRule rule) {
        bind(listener, bitmap, rule);
    }

    public void showAt(PointF position) {
        // The float coordinates are truncated to whole pixels, so 120.7 becomes 120.
        windowHelper.addWrapView(getContext(), this, (int) position.x, (int) position.y);
    }

    public void dismiss() {
        windowHelper.removeView(this, false);
    }
}
