/*
 * Shows one trigger picture in a full-screen, dimmed window. setData binds the rule through
 * HzSDKTriggerView, optionally sizes the picture, and adds the view through FloatWindowHelper. The
 * picture's own click listener consumes taps on it, so only taps outside the picture reach this
 * layout's listener, which may remove the window.
 */
package com.pelnovik.hezisdk.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import com.pelnovik.hezisdk.callbacks.SdkListener;
import com.pelnovik.hezisdk.floatview.FloatWindowHelper;
import com.pelnovik.hezisdk.floatview.TriggerRule;
import com.pelnovik.hezisdk.utils.DeviceUtils2;

/**
 * A big picture over the whole screen, for a rule whose icon_size is not 0. The picture opens the
 * rule's page; a tap beside it closes the float when the listener's dismissWithTrigger agrees.
 */
public class HzSDKBigFloatViewLayout extends HzSDKTriggerView {

    public FloatWindowHelper windowHelper;

    public HzSDKBigFloatViewLayout(Context context) {
        super(context);
        windowHelper = FloatWindowHelper.create(context);
        // 0x99000000 is black at alpha 0x99, which is 153 of 255 or about 60% opaque, dimming the
        // screen behind the picture.
        setBackgroundColor(0x99000000);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener a tap outside the picture always closes the float; otherwise
                // the listener's return value decides.
                if (listener == null || listener.dismissWithTrigger(true, HzSDKBigFloatViewLayout.this)) {
                    windowHelper.removeView(HzSDKBigFloatViewLayout.this, false);
                }
            }
        });
    }

    /** Shows the float at once; the rule's width and height (dp) size the picture when both are set. */
    public void setData(Bitmap bitmap, SdkListener listener, TriggerRule rule) {
        bind(listener, bitmap, rule);
        // Both dimensions must be positive; otherwise the picture keeps the centred wrap-content
        // size HzSDKTriggerView gave it.
        if (rule.width > 0 && rule.height > 0) {
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setLayoutParams(new LayoutParams(DeviceUtils2.dp2px(rule.width),
                    DeviceUtils2.dp2px(rule.height), Gravity.CENTER));
        }
        windowHelper.addFullScreenView(getContext(), this, 0, 0);
    }
}
