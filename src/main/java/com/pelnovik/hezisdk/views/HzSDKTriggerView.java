/*
 * Serves as the base of the SDK's floats: a FrameLayout with one centred, wrap-content ImageView.
 * A tap on the picture hands the bound rule's action and the bound listener to
 * FloatViewManager.showWebView. Subclasses call bind before showing the float and decide how it is
 * placed on screen.
 */
package com.pelnovik.hezisdk.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.pelnovik.hezisdk.callbacks.SdkListener;
import com.pelnovik.hezisdk.floatview.FloatViewManager;
import com.pelnovik.hezisdk.floatview.TriggerRule;

/**
 * A float the SDK shows for a trigger rule: the rule's picture, which opens the rule's page
 * (action) when tapped.
 */
public class HzSDKTriggerView extends FrameLayout {

    protected final ImageView imageView;
    protected SdkListener listener;
    protected TriggerRule rule;

    public HzSDKTriggerView(Context context) {
        super(context);
        imageView = new ImageView(context);
        addView(imageView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before bind the rule is null, so taps on the picture are ignored.
                if (rule != null) {
                    FloatViewManager.getInstance().showWebView(getContext(), rule.action, listener);
                }
            }
        });
    }

    /**
     * Each call replaces the listener and the rule, so the latest bind decides what a tap opens.
     */
    protected void bind(SdkListener listener, Bitmap bitmap, TriggerRule rule) {
        this.listener = listener;
        this.rule = rule;
        imageView.setImageBitmap(bitmap);
    }
}
