/*
 * Draws three circles in a row that bounce up and down in sequence. createAnimation starts three
 * looping animators whose listeners store each ball's vertical position in translateYFloats and
 * request a redraw. draw reads those positions. The bounce range is computed from the width and
 * height at the moment createAnimation is called, so it does not follow later size changes.
 */
package com.letv.lepaysdk.view.indicator;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

public class BallPulseSyncIndicator extends BaseIndicatorController {

    /**
     * Vertical centre of each ball. These stay 0 until each animator's first update, so before the
     * start delays pass the balls are drawn centred on the top edge.
     */
    float[] translateYFloats = new float[3];

    @Override
    public void draw(Canvas canvas, Paint paint) {

        float circleSpacing = 4;
        // For width 100, radius is (100 - 8) / 6 ≈ 15.33 and x = 50 - 34.67 = 15.33. The left
        // ball's centre therefore sits one radius in from the edge, and the three balls span the
        // full width.
        float radius = (getWidth() - circleSpacing * 2) / 6;
        float x = getWidth() / 2 - (radius * 2 + circleSpacing);

        for (int i = 0; i < 3; i++) {
            canvas.save();
            // Each ball is placed one diameter plus one gap to the right of the previous one.
            float translateX = x + radius * 2 * i + circleSpacing * i;
            float translateY = translateYFloats[i];
            canvas.translate(translateX, translateY);
            canvas.drawCircle(0, 0, radius, paint);
            canvas.restore();
        }
    }

    @Override
    public List<Animator> createAnimation() {
        List<Animator> animators = new ArrayList<>();
        // Uses the same radius formula as draw, so the bounce height matches the drawn size.
        float radius = (getWidth() - 4 * 2) / 6f;
        int[] delays = new int[]{70, 140, 210};
        for (int i = 0; i < 3; i++) {
            final int index = i;
            // Each ball goes from half the height, up by one diameter, and back over 600 ms, e.g.
            // height 100 and width 100 give 50 → 19.33 → 50. Delays of 70, 140 and 210 ms stagger
            // the balls.
            ValueAnimator translateAnim = ValueAnimator.ofFloat(getHeight() / 2, getHeight() / 2 - 2 * radius, getHeight() / 2);
            translateAnim.setDuration(600);
            translateAnim.setRepeatCount(-1);
            translateAnim.setStartDelay(delays[i]);
            translateAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    translateYFloats[index] = (float) animation.getAnimatedValue();
                    postInvalidate();
                }
            });
            translateAnim.start();
            animators.add(translateAnim);
        }
        return animators;
    }
}
