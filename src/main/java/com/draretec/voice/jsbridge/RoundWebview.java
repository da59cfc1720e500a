/*
 * Draws the web view's content clipped to a rounded rectangle. init sets a radius of 40 on every
 * corner through setCornerRadii. onMeasure caches the measured size, and onDraw combines it with
 * the current scroll offset to build the clip path before the superclass paints. A later
 * setCornerRadii call is read at the next draw.
 */
package com.draretec.voice.jsbridge;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;

import wendu.dsbridge.DWebView;

public class RoundWebview extends DWebView {

    private float[] cornerRadii;
    private Paint maskPaint;
    private Paint clearPaint;
    private int viewWidth;
    private int viewHeight;
    private int scrollX;
    private int scrollY;

    private float topLeftRadius = 0;
    private float topRightRadius = 0;
    private float bottomLeftRadius = 0;
    private float bottomRightRadius = 0;

    public RoundWebview(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public RoundWebview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // Holds eight values, an x and a y radius per corner, in the order top-left, top-right,
        // bottom-right, bottom-left, as Path.addRoundRect expects.
        cornerRadii = new float[]{0, 0, 0, 0, 0, 0, 0, 0};

        maskPaint = new Paint();
        maskPaint.setColor(Color.WHITE);
        maskPaint.setAntiAlias(true);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

        clearPaint = new Paint();
        clearPaint.setXfermode(null);

        topLeftRadius = 40;
        topRightRadius = 40;
        bottomLeftRadius = 40;
        bottomRightRadius = 40;
        // Arguments go clockwise from top-left to match setCornerRadii's parameters, not the order
        // the fields are declared in.
        setCornerRadii(topLeftRadius, topRightRadius, bottomRightRadius, bottomLeftRadius);
    }


    /**
     * Writes each radius to both its x and y slot, so every corner is a circular arc; for example,
     * topLeft 40 fills indices 0 and 1 with 40.
     */
    public void setCornerRadii(float topLeft, float topRight, float bottomRight, float bottomLeft) {
        cornerRadii[0] = topLeft;
        cornerRadii[1] = topLeft;
        cornerRadii[2] = topRight;
        cornerRadii[3] = topRight;
        cornerRadii[4] = bottomRight;
        cornerRadii[5] = bottomRight;
        cornerRadii[6] = bottomLeft;
        cornerRadii[7] = bottomLeft;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Cached here so onDraw can size the clip path from the last measured size.
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
    }

    @Override
    public void onDraw(Canvas canvas) {
        Log.e("RoundWebview", "onDraw");
        // The canvas passed to onDraw uses content coordinates, so the clip must start at the
        // scroll offset to cover what is on screen; with scrollY 300 and height 800, it spans y
        // 300 to 1100.
        scrollX = getScrollX();
        scrollY = getScrollY();
        // Clip the visible (scrolled) area to a rounded rectangle before drawing the page.
        Path path = new Path();
        path.addRoundRect(new RectF(0, scrollY, scrollX + viewWidth, scrollY + viewHeight), cornerRadii, Path.Direction.CW);
        canvas.clipPath(path);
        super.onDraw(canvas);
    }
}
