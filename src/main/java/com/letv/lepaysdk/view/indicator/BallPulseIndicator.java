/*
 * Draws three circles in a row that pulse in size one after another. createAnimation starts three
 * looping animators, and each one's listener writes into its slot in scaleFloats and then calls
 * postInvalidate. draw reads those slots on each redraw to scale each circle. Staggered start
 * delays make the balls shrink and grow in sequence rather than together.
 */
package com.letv.lepaysdk.view.indicator;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

public class BallPulseIndicator extends BaseIndicatorController {
    public static final float SCALE = 1.0f;

    /**
     * Scale factor for each ball, indexed left to right; all start at full size, so the balls show
     * at full size until the animators begin updating.
     */
    private float[] scaleFloats = new float[]{SCALE, SCALE, SCALE};

    @Override
    public void draw(final Canvas canvas, final Paint paint) {
        final float circleSpacing = 4;
        // Radius fits three diameters plus two gaps into the shorter side, e.g. width 100 and
        // height 80 give (80 - 8) / 6 = 12.
        final float radius = (Math.min(getWidth(), getHeight()) - circleSpacing * 2) / 6;
        final float x = getWidth() / 2 - (radius * 2 + circleSpacing);
        final float y = getHeight() / 2;

        for (int i = 0; i < 3; i++) {
            canvas.save();
            // The (i-1)*30 term pushes the left ball 30 px further left, leaves the middle one in
            // place and pushes the right ball 30 px right, so the gaps are wider than
            // circleSpacing alone.
            final float translateX = x + radius * 2 * i + circleSpacing * i+(i-1)*30;
            float translateY = y;

            canvas.translate(translateX, translateY);
            // Scaling after the translate shrinks each circle about its own centre rather than
            // about the canvas origin.
            canvas.scale(scaleFloats[i], scaleFloats[i]);

            canvas.drawCircle(0, 0, radius, paint);
            canvas.restore();
        }
    }

    @Override
    public List<Animator> createAnimation() {
        List<Animator> animators = new ArrayList<>();
        int[] delays = new int[]{120, 240, 360};
        for (int i = 0; i < 3; i++) {
            final int index = i;

            // The scale runs 1 to 0.3 and back to 1 over 750 ms, and a repeat count of -1 loops it
            // until it is cancelled. The delays of 120, 240 and 360 ms offset each ball.
            ValueAnimator scaleAnim = ValueAnimator.ofFloat(1, 0.3f, 1);
            scaleAnim.setDuration(750);
            scaleAnim.setRepeatCount(-1);
            scaleAnim.setStartDelay(delays[i]);
            scaleAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    scaleFloats[index] = (float) animation.getAnimatedValue();
                    postInvalidate();
                }
            });
            // Each animator is started here, so the caller receives animators that are already
            // running.
            scaleAnim.start();
            animators.add(scaleAnim);
        }
        return animators;
    }
}
