// Stand-in for PhotoView (com.github.chrisbanes.photoview): an ImageView that shows the whole photo
// (fit centre) and tells a listener of taps beside it; a tap on the photo is an ordinary click.
// No pinch zoom.
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class PhotoView extends ImageView {
    private OnOutsidePhotoTapListener outsideListener;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
    }

    public void setOnOutsidePhotoTapListener(OnOutsidePhotoTapListener listener) {
        outsideListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Here any finger lift beside the photo counts as an outside tap, even after a drag or a
        // long press. PhotoView reports only confirmed single taps.
        if (event.getAction() == MotionEvent.ACTION_UP && outsideListener != null && !onPhoto(event.getX(), event.getY())) {
            outsideListener.onOutsidePhotoTap(this);
            return true;
        }
        return super.onTouchEvent(event);
    }

    private boolean onPhoto(float x, float y) {
        Drawable d = getDrawable();
        if (d == null) return false;
        RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        getImageMatrix().mapRect(rect);
        rect.offset(getPaddingLeft(), getPaddingTop());
        return rect.contains(x, y);
    }
}
