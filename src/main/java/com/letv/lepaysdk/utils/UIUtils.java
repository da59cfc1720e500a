/*
 * Screen metrics, dp/px conversion and bitmap scaling. Each metric getter queries the default
 * display through the application Context's WindowManager afresh, and the conversions build on
 * getDensity.
 */
package com.letv.lepaysdk.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class UIUtils {

    public static float getDensity(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context
                .getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(dm);
        return dm.density;
    }

    public static int getDensityDpi(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context
                .getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(dm);
        return dm.densityDpi;
    }

    public static int getScreenWidthPixels(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context
                .getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    public static int getScreenHeightPixels(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context
                .getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }

    public static int pxToDip(Context context, int px) {
        float density = getDensity(context);
        // Adding 0.5 before truncating rounds half up for non-negative input: px 5 at density 1.5
        // gives 3.33 + 0.5, so 3.
        return (int) (px / density + 0.5F);
    }

    public static int dipToPx(Context context, int dip) {
        float density = getDensity(context);
        // Same rounding: dip 3 at density 1.5 gives 4.5 + 0.5 = 5.
        return (int) (dip * density + 0.5F);
    }

    public static Bitmap scaleTo(Bitmap source_bmp, int wd, int ht,
                                 boolean recycle) {
        if (source_bmp == null) {
            return null;
        }

        int w = source_bmp.getWidth();
        int h = source_bmp.getHeight();

        // A bitmap already at the target size is returned untouched, so recycle is ignored and the
        // caller still owns it.
        if (w == wd && h == ht) {
            return source_bmp;
        }

        // Float division keeps fractions: 200x100 to 100x100 gives sx 0.5 and sy 1.0; the axes
        // scale independently, so aspect ratio is not kept.
        float sx = (float) wd / w;
        float sy = (float) ht / h;
        Matrix m = new Matrix();
        m.postScale(sx, sy);
        Bitmap dst_bmp = Bitmap.createBitmap(source_bmp, 0, 0, w, h, m, true);
        // createBitmap may return the source itself, so the source is only recycled when a new
        // bitmap was made; otherwise the returned bitmap would already be recycled.
        if (recycle && source_bmp != dst_bmp) {
            source_bmp.recycle();
        }
        return dst_bmp;
    }

}
