/*
 * Wraps a WindowManager and one shared LayoutParams to add, move and remove a single floating
 * view. create obtains the window manager, and addWrapView or addFullScreenView builds the params
 * on first use. moveView updates the position in those params. removeView either detaches the view
 * and keeps the params, or discards them and frees its images. When the window manager throws
 * during a move or removal, the field is nulled so the next add fetches it again.
 */
package com.pelnovik.hezisdk.floatview;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.pelnovik.hezisdk.core.SdkCore;
import com.pelnovik.hezisdk.utils.DeviceUtils2;

public class FloatWindowHelper {

    public WindowManager windowManager;
    public WindowManager.LayoutParams layoutParams;

    /**
     * Private: instances come only from create.
     */
    private FloatWindowHelper(Context context) {
        obtainWindowManager(context);
    }

    /**
     * A failure leaves the previous value, which may be null; the result is also kept in the
     * field.
     */
    public WindowManager obtainWindowManager(Context context) {
        try {
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return windowManager;
    }


    public static FloatWindowHelper create(Context context) {
        return new FloatWindowHelper(context);
    }

    /**
     * x and y apply only when the params are first built; later calls keep the earlier position
     * and only reset the size to wrap content. Example: add at (10, 20), remove with preserve,
     * then add at (50, 60), and the view reappears at (10, 20).
     */
    public void addWrapView(Context context, View v, int x, int y) {
        if (windowManager == null) {
            obtainWindowManager(context);
        }

        if (layoutParams == null) {
            layoutParams = new WindowManager.LayoutParams();
            // The window type is a fixed constant and is not taken from the arguments; not
            // focusable, so key input keeps going to the app window beneath.
            layoutParams.type = 1000;
            layoutParams.format = PixelFormat.RGBA_8888;
            layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            // Top-left gravity makes x and y absolute offsets from the screen's top-left corner.
            layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
            layoutParams.x = x;
            layoutParams.y = y;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        } else {
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        }

        windowManager.addView(v, layoutParams);
    }

    /**
     * Same as addWrapView, but sized to the full screen from SdkCore, with the size refreshed on
     * every call.
     */
    public void addFullScreenView(Context context, View v, int x,
                                  int y) {
        if (windowManager == null) {
            obtainWindowManager(context);
        }
        if (layoutParams == null) {
            layoutParams = new WindowManager.LayoutParams();

            layoutParams.type = 1000;
            layoutParams.format = PixelFormat.RGBA_8888;
            layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
            layoutParams.x = x;
            layoutParams.y = y;
            layoutParams.height = SdkCore.getInstance().getScreenHeight(context);

            layoutParams.width = SdkCore.getInstance().getScreenWidth(context);
        } else {
            layoutParams.height = SdkCore.getInstance().getScreenHeight(context);
            layoutParams.width = SdkCore.getInstance().getScreenWidth(context);
        }

        windowManager.addView(v, layoutParams);
    }

    /**
     * Writes the new position into the shared params and relays out the view; a failure drops the
     * window manager so the next add fetches a fresh one.
     */
    public void moveView(View v, int x, int y) {

        if (v != null && windowManager != null) {
            try {
                layoutParams.x = x;
                layoutParams.y = y;
                windowManager.updateViewLayout(v, layoutParams);
            } catch (Exception e) {
                e.printStackTrace();
                windowManager = null;
            }
        }
    }

    /**
     * Nothing happens until params exist. preserve true detaches the view and keeps the params for
     * re-adding at the same spot. false detaches the view only if it is still attached, discards
     * the params so the next add takes new coordinates, and recycles the view if it is an
     * ImageView, or else its direct ImageView children.
     */
    public void removeView(View v, boolean preserve) {
        if (layoutParams != null) {
            if (v != null) {
                try {
                    if (preserve) {
                        windowManager.removeView(v);
                    } else {

                        if (v.getParent() != null) {
                            windowManager.removeView(v);
                        }

                        layoutParams = null;

                        if (v != null) {
                            if (v instanceof ViewGroup) {
                                ViewGroup vg = (ViewGroup) v;
                                for (int i = 0; i < vg.getChildCount(); i++) {
                                    View child = ((ViewGroup) v).getChildAt(i);
                                    if (child instanceof ImageView) {
                                        DeviceUtils2.recycleView(child);
                                    }
                                }
                            } else if (v instanceof ImageView) {
                                DeviceUtils2.recycleView(v);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    windowManager = null;
                }
            }
        }
    }
}
