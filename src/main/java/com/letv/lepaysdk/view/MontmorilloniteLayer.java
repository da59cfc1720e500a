/*
 * Returns true from onTouchEvent, so every touch that reaches it and that its children do not take
 * is consumed here instead of passing to the views beneath.
 */
package com.letv.lepaysdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/** The veil over the cashier while a payment is checked: it takes every touch so nothing under it can be pressed. */
public class MontmorilloniteLayer extends FrameLayout {
    public MontmorilloniteLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }
}
