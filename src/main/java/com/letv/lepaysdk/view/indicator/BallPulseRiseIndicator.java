/*
 * Draws five fixed circles, two in a top row and three in a bottom row. The animation does not
 * change what draw paints. Instead, createAnimation rotates the target view itself around its X
 * axis in an endless loop.
 */
package com.letv.lepaysdk.view.indicator;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

public class BallPulseRiseIndicator extends BaseIndicatorController {
    @Override
    public void draw(Canvas canvas, Paint paint) {
        // The radius is a tenth of the width. The top circles are centred at a quarter and three
        // quarters of the width, 2*radius below the top. The bottom row sits at the left edge, the
        // centre and the right edge, 2*radius above the bottom.
        float radius = getWidth() / 10;
        float x = getWidth() / 4;

        canvas.drawCircle(x, 2 * radius, radius, paint);
        canvas.drawCircle(getWidth() * 3 / 4, 2 * radius, radius, paint);
        canvas.drawCircle(radius, getHeight() - 2 * radius, radius, paint);
        canvas.drawCircle(getWidth() / 2, getHeight() - 2 * radius, radius, paint);
        canvas.drawCircle(getWidth() - radius, getHeight() - 2 * radius, radius, paint);
    }

    @Override
    public List<Animator> createAnimation() {
        // The target's rotationX property sweeps 0 to 360 degrees linearly every 1500 ms and
        // repeats forever. It is the only animator returned, and it is started before it is
        // returned.
        PropertyValuesHolder propertyValuesHolder_Y = PropertyValuesHolder.ofFloat("rotationX", 0, 360);

        ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(getTarget(), propertyValuesHolder_Y);
        objectAnimator.setInterpolator(new LinearInterpolator());
        objectAnimator.setRepeatCount(-1);
        objectAnimator.setDuration(1500);
        objectAnimator.start();

        List<Animator> animators = new ArrayList<>();
        animators.add(objectAnimator);

        return animators;
    }
}
