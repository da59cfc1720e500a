/*
 * Places a float inside a host ViewGroup rather than in a window. setData stores the container and
 * binds the picture. showAt adds the view once and then only moves it. dismiss detaches it from
 * whatever parent holds it at the time.
 */
package com.pelnovik.hezisdk.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.view.ViewGroup;

import com.pelnovik.hezisdk.callbacks.SdkListener;
import com.pelnovik.hezisdk.floatview.TriggerRule;

/**
 * A small float laid over the host's own FrameLayout or RelativeLayout at a point of it
 * (FloatViewManager.showViewFloat).
 */
public class HzSDKViewFloat extends HzSDKTriggerView {

    private ViewGroup container;

    public HzSDKViewFloat(Context context) {
        super(context);
    }

    public void setData(ViewGroup container, SdkListener listener, Bitmap bitmap, TriggerRule rule) {
        this.container = container;
        bind(listener, bitmap, rule);
    }

    public void showAt(PointF position) {
        // The view is added only while unattached, so repeated showAt calls just move it; with a
        // null container it stays unattached and nothing is shown.
        if (getParent() == null && container != null) {
            container.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // setX and setY place the view in its parent's coordinates, so the position is relative to
        // the container, not the screen.
        setX(position.x);
        setY(position.y);
    }

    public void dismiss() {
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }
}
