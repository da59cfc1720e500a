/*
 * Subclasses supply the frame drawing and the animators, and the target view is the only shared
 * state.
 */
package com.letv.lepaysdk.view.indicator;

import android.animation.Animator;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import java.util.List;

/**
 * A loading indicator drawn into a target view: draw paints one frame at the target's size, and
 * createAnimation starts the animators whose updates redraw the target.
 */
public abstract class BaseIndicatorController {
    private View target;

    public void setTarget(View target) {
        this.target = target;
    }

    public View getTarget() {
        return target;
    }

    /**
     * Reads the target's current size, which is 0 before layout; setTarget must be called first,
     * or these calls fail on null.
     */
    public int getWidth() {
        return target.getWidth();
    }

    public int getHeight() {
        return target.getHeight();
    }

    /**
     * View.postInvalidate can be called from any thread, so animator updates can ask for a redraw
     * of the target.
     */
    public void postInvalidate() {
        target.postInvalidate();
    }

    public abstract void draw(Canvas canvas, Paint paint);

    public abstract List<Animator> createAnimation();
}
