/*
 * Places the SDK's floating icons and opens its web page for a TriggerRule. showIcon and
 * showViewFloat turn the rule's iconTop and iconRight grid values into screen pixels, build a
 * view, show it, and keep a weak reference to it. Those references live in static lists shared by
 * every instance, so clearAll on any instance dismisses floats created through any other.
 * showWebView lets the listener veto the page before H5 is launched.
 */
package com.pelnovik.hezisdk.floatview;

import android.content.Context;
import android.content.Intent;
import android.graphics.PointF;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.Toast;

import com.pelnovik.hezisdk.callbacks.SdkListener;
import com.pelnovik.hezisdk.core.SdkCore;
import com.pelnovik.hezisdk.utils.DeviceUtils2;
import com.pelnovik.hezisdk.utils.Logger;
import com.pelnovik.hezisdk.web.H5;
import com.pelnovik.hezisdk.views.HzSDKBigFloatViewLayout;
import com.pelnovik.hezisdk.views.HzSDKFloatViewLayout;
import com.pelnovik.hezisdk.views.HzSDKViewFloat;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class FloatViewManager {

    /**
     * Shared instance used by TriggerRule.dismiss; TriggerRule.loadAndShow builds its own
     * instances through the package-private constructor instead.
     */
    private static final FloatViewManager instance = new FloatViewManager();

    /**
     * Static, so shared by all instances; weak references let dismissed views be collected, and
     * clearAll skips entries whose view is gone.
     */
    private static ArrayList<WeakReference<HzSDKViewFloat>> floatViews = new ArrayList<>();

    private static ArrayList<WeakReference<HzSDKFloatViewLayout>> floatLayouts = new ArrayList<>();

    public WeakReference<HzSDKViewFloat> floatViewRef;
    public WeakReference<HzSDKFloatViewLayout> floatLayoutRef;

    /**
     * Per instance: clearAll only removes the large layout held by the instance it is called on.
     */
    public HzSDKBigFloatViewLayout bigFloatLayout;

    /**
     * Reused by showIcon across calls; showViewFloat uses its own local point instead.
     */
    PointF position = new PointF();

    FloatViewManager() {
    }

    public synchronized static FloatViewManager getInstance() {
        return instance;
    }

    /**
     * iconSize 0 gives the small layout placed at a computed point; any other size gives the large
     * layout, which receives no position here. A null rule does nothing.
     */
    public void showIcon(Context context, TriggerRule rule, SdkListener listener) {
        if (rule == null) {
            return;
        }
        if (rule.iconSize == 0) {
            int offsetY = 0;
            if (rule.iconBitmap != null) {
                // Integer division runs before dp conversion: a bitmap 100 px wide gives
                // dp2px(25).
                offsetY = DeviceUtils2.dp2px(rule.iconBitmap.get().getWidth() / 4);
            } else {
                offsetY = DeviceUtils2.dp2px(40);
            }
            int availableWidth = SdkCore.getInstance().getScreenWidth(context) - offsetY;
            // Screen height is split into 86 steps with integer division: a height of 1920 gives
            // 22 per step, so iconTop 10 gives 220 plus the offset.
            position.y = rule.iconTop * (SdkCore.getInstance().getScreenHeight(context) / 86) + offsetY;
            // iconRight counts steps in from the right out of 84: iconRight 0 gives the full
            // available width, 84 gives x 0, and 42 gives half.
            position.x = (84 - rule.iconRight) * availableWidth / 84;
            HzSDKFloatViewLayout floatView = new HzSDKFloatViewLayout(context);

            floatView.setData(listener, rule.iconBitmap != null ? rule.iconBitmap.get() : null, rule);
            floatView.showAt(position);

            floatLayoutRef = new WeakReference<>(floatView);
            floatLayouts.add(floatLayoutRef);
        } else {
            bigFloatLayout = new HzSDKBigFloatViewLayout(context);
            bigFloatLayout.setData(rule.iconBitmap != null ? rule.iconBitmap.get() : null, listener, rule);
        }
    }

    /**
     * A null context, container or rule does nothing.
     */
    public void showViewFloat(Context c, ViewGroup v, TriggerRule rule,
                              SdkListener listener) {
        if (rule == null || c == null || v == null) {
            return;
        }

        int offsetY = 0;
        if (rule.iconBitmap != null) {
            if (rule.iconBitmap.get().getHeight() >= rule.iconBitmap.get().getWidth()) {
                // The offset is 8 plus half the bitmap's larger side in dp, or 80 dp with no
                // bitmap. It is then subtracted from the screen width so the icon stays on screen.
                offsetY = 8 + DeviceUtils2.dp2px(rule.iconBitmap.get().getHeight() / 2);
            } else {
                offsetY = 8 + DeviceUtils2.dp2px(rule.iconBitmap.get().getWidth() / 2);
            }
        }
        if (offsetY == 0) {
            offsetY = DeviceUtils2.dp2px(80);
        }
        offsetY = SdkCore.getInstance().getScreenWidth(c) - offsetY;

        HzSDKViewFloat floatView = new HzSDKViewFloat(c);

        floatView.setData(v, listener, rule.iconBitmap != null ? rule.iconBitmap.get() : null, rule);

        PointF position = new PointF();
        position.y = (float) rule.iconTop * (SdkCore.getInstance().getScreenHeight(c) / 86);
        // Float division here, unlike showIcon: iconRight 21 with 1000 px gives 63/84 * 1000 =
        // 750.
        position.x = (84 - rule.iconRight) / 84F * offsetY;

        floatView.showAt(position);

        floatViewRef = new WeakReference<>(floatView);
        floatViews.add(floatViewRef);
    }

    /**
     * A null context or an empty url opens nothing; a listener returning false from onWebViewOpen
     * blocks the launch.
     */
    public void showWebView(Context context, String url, SdkListener listener) {
        if (null == context) {
            Logger.log("HZSDK show webview", "the activity has finish");
            return;
        }

        if (!TextUtils.isEmpty(url)) {
            boolean open = true;
            if (listener != null) {
                open = listener.onWebViewOpen(context, url);
            }
            if (open) {
                Intent intent = new Intent(context, H5.class);
                intent.putExtra("url", url);
                // Static hand-off: H5 reads the listener from this field, so it must be set before
                // the activity starts, and a later launch replaces it.
                H5.listener = listener;
                context.startActivity(intent);
            } else {
                Logger.log("HZSDK show webview", "the open action has been stop,if you want to open,please make HzSDKListener's onWebViewOpen method return true");
            }
        } else {
            Toast.makeText(context, "the url is not found", Toast.LENGTH_SHORT).show();
        }
    }

    public void clearAll(int type) {
        // Removed only while shown and while its window manager is still held; afterwards both
        // fields are nulled so a second call skips it.
        if (bigFloatLayout != null && bigFloatLayout.isShown()) {
            if (bigFloatLayout.windowHelper.windowManager != null) {
                bigFloatLayout.windowHelper.windowManager.removeView(bigFloatLayout);
                DeviceUtils2.recycleView(bigFloatLayout);
                bigFloatLayout.windowHelper.windowManager = null;
                bigFloatLayout = null;
            }
        }
        if (floatViews != null && floatViews.size() > 0) {
            for (WeakReference<HzSDKViewFloat> floatView : floatViews) {
                if (floatView != null) {
                    HzSDKViewFloat f = floatView.get();
                    if (f != null) {
                        f.dismiss();
                    }
                }
            }
        }

        if (floatLayouts != null && floatLayouts.size() > 0) {
            for (WeakReference<HzSDKFloatViewLayout> floatView : floatLayouts) {
                if (floatView != null) {
                    HzSDKFloatViewLayout f = floatView.get();
                    if (f != null) {
                        f.dismiss();
                    }
                }
            }
        }
    }
}
