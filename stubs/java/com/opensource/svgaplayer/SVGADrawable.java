// Stand-in for SVGAPlayer 2.x (com.opensource.svgaplayer), a renderer no registry serves: only the members this app calls.
package com.opensource.svgaplayer;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/** Draws an animation's image scaled into its bounds, and the dynamic images in a row along the bottom. */
public class SVGADrawable extends Drawable {
    private final SVGAVideoEntity videoItem;
    private final SVGADynamicEntity dynamicItem;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public SVGADrawable(SVGAVideoEntity videoItem) {
        this(videoItem, new SVGADynamicEntity());
    }

    public SVGADrawable(SVGAVideoEntity videoItem, SVGADynamicEntity dynamicItem) {
        this.videoItem = videoItem;
        this.dynamicItem = dynamicItem;
    }

    public SVGAVideoEntity getVideoItem() {
        return videoItem;
    }

    /**
     * This stub draws one still and no frames. SVGAPlayer draws the current frame's sprites and
     * puts each dynamic image into its named slot.
     */
    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        if (videoItem.image != null) canvas.drawBitmap(videoItem.image, null, b, paint);
        int size = b.height() / 4;
        int left = b.left;
        for (android.graphics.Bitmap bitmap : dynamicItem.images.values()) {
            if (bitmap == null) continue;
            canvas.drawBitmap(bitmap, null, new Rect(left, b.bottom - size, left + size, b.bottom), paint);
            left += size;
        }
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
