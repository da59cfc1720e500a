/*
 * Parses a trigger rule from the server's JSON and acts on it. loadAndShow requests the rule on a
 * background thread and reports success or failure to the bean's listener. It then stores the user
 * id and source tag, resolves the three display flags, loads the icon, and posts the rule to a
 * main-thread handler. The handler either opens the action page or hands the rule to a new
 * FloatViewManager, which it also passes to the listener; dismiss clears floats through the shared
 * manager.
 */
package com.pelnovik.hezisdk.floatview;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.pelnovik.hezisdk.bean.HzSdkBean;
import com.pelnovik.hezisdk.http.HttpClient;
import com.pelnovik.hezisdk.utils.GifLoader;
import com.pelnovik.hezisdk.utils.ImageLoader;
import com.pelnovik.hezisdk.utils.Logger;
import com.pelnovik.hezisdk.utils.Prefs;

import java.io.InputStream;
import java.lang.ref.SoftReference;

import org.json.JSONException;
import org.json.JSONObject;

public class TriggerRule {

    /**
     * Used as Message.what codes between the loader thread and the main-thread handler: levelHigh
     * opens the web page and levelMedium shows a float.
     */
    private final int levelHigh = 4;
    private final int levelMedium = 2;
    private final int levelLow = 1;

    public String action;
    public String icon;
    public String iconType;
    public String screen;
    public int iconSize = 0;
    public int iconStay;
    public int iconTop;
    public int iconRight;
    public int width;
    public int height;
    /**
     * Tri-state modes: 0 forces the matching flag off, 1 forces it on, and the default 2 defers to
     * the bean's setting in loadAndShow.
     */
    public int hiddenMode = 2;
    public int transparentMode = 2;
    public int besideMode = 2;
    public boolean hiddenEnabled;
    public boolean transparentEnabled;
    public boolean besideEnabled;

    /**
     * Soft reference, so the bitmap may be collected under memory pressure.
     */
    public SoftReference<Bitmap> iconBitmap;

    /**
     * Empty input or text that is not a JSON object gives null. Missing keys fall back to 0 or
     * empty strings, except the three modes, which default to 2.
     */
    public static TriggerRule fromJson(String cont) {
        if (!TextUtils.isEmpty(cont)) {
            TriggerRule ds = null;
            try {
                JSONObject jsonObject = new JSONObject(cont);
                ds = new TriggerRule();

                ds.action = jsonObject.optString("action");
                ds.icon = jsonObject.optString("icon");
                ds.iconStay = jsonObject.optInt("icon_stay");
                ds.iconTop = jsonObject.optInt("icon_top");
                ds.iconRight = jsonObject.optInt("icon_right");
                ds.screen = jsonObject.optString("screen");
                ds.iconSize = jsonObject.optInt("icon_size");
                ds.width = jsonObject.optInt("width");
                ds.height = jsonObject.optInt("height");

                ds.besideMode = jsonObject.optInt("beside", 2);
                ds.transparentMode = jsonObject.optInt("transparent", 2);
                ds.hiddenMode = jsonObject.optInt("hidden", 2);

                if (!TextUtils.isEmpty(ds.icon)) {
                    if (ds.icon.contains(".")) {
                        // The type is everything after the last dot, e.g. icons/a.gif gives gif;
                        // loadAndShow compares it with gif to choose the GIF path.
                        ds.iconType = ds.icon.substring(ds.icon.lastIndexOf(".") + 1, ds.icon.length());
                    }
                }

                String tip = jsonObject.optString("content");

                if (!TextUtils.isEmpty(tip)) {
                    Logger.log("HdhzSDK_trigger match rules==>", tip);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Logger.log("HdhzSDK_trigger parseError", " " + e);
            }
            return ds;
        } else {
            return null;
        }
    }

    /**
     * Network and image loading run on a new thread, and views are built on the main thread, so
     * results are posted to a handler bound to the main looper. A null context is only logged.
     */
    public void loadAndShow(final Context context, final ViewGroup viewGroup, boolean isAdd, final HzSdkBean bean) {
        if (context == null) {
            Logger.log("hdhzSdk", "activity is destroy!");
        }

        final HttpClient httpClient = new HttpClient(context);
        final Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                Object obj = msg.obj;

                if (obj != null) {

                    if (obj instanceof TriggerRule) {
                        TriggerRule dataTrigger = (TriggerRule) obj;

                        // levelHigh: the rule's action is used as the page URL.
                        if (msg.what == levelHigh) { // web view
                            FloatViewManager.getInstance().showWebView(context,
                                    dataTrigger.action, bean.getListener());
                        } else if (msg.what == levelMedium) { // view float
                            // A container with iconSize 0 gives a float inside the container;
                            // otherwise showIcon draws the small or large overlay by iconSize.
                            if (viewGroup != null && dataTrigger.iconSize == 0) {
                                FloatViewManager floatViewManager = new FloatViewManager();
                                floatViewManager.showViewFloat(context, viewGroup, dataTrigger, bean.getListener());
                                if (bean.getListener() != null) {
                                    // Gives the listener the manager that owns this float so it
                                    // can be cleared later.
                                    bean.getListener().setFloatViewManager(floatViewManager);
                                }
                            } else {
                                FloatViewManager floatViewManager = new FloatViewManager();
                                floatViewManager.showIcon(context, dataTrigger, bean.getListener());
                                if (bean.getListener() != null) {
                                    bean.getListener().setFloatViewManager(floatViewManager);
                                }
                            }
                        }
                    }
                }
            }
        };

        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    String trigger = httpClient.request(bean);

                    // 解析json
                    final TriggerRule data = TriggerRule.fromJson(trigger);
                    // For a null rule, an empty response reports the timeout text, any other reply
                    // is passed to onError as is, and nothing is shown.
                    if (data == null) {
                        if (bean.getListener() != null) {
                            if (TextUtils.isEmpty(trigger)) {
                                bean.getListener().onError("服务器请求超时,请稍后再试!");
                            } else {
                                bean.getListener().onError(trigger);
                            }
                        }
                        return;

                    }
                    if (bean.getListener() != null) {
                        bean.getListener().onSuccess(trigger);
                    }

                    // Stored only after a rule has parsed successfully.
                    Prefs.putString(context, "uid", bean.getUid());
                    Prefs.putString(context, "mobile", bean.getSourceTag());

                    // The bean keeps its three display flags as enabled (beside), debugMode
                    // (transparent) and autoLaunch (hidden), in the order they are declared.
                    if (data.besideMode == 0) {
                        data.besideEnabled = false;
                    } else if (data.besideMode == 1) {
                        data.besideEnabled = true;
                    } else {
                        data.besideEnabled = bean.isEnabled();
                    }

                    if (data.transparentMode == 0) {
                        data.transparentEnabled = false;
                    } else if (data.transparentMode == 1) {
                        data.transparentEnabled = true;
                    } else {
                        data.transparentEnabled = bean.isDebugMode();
                    }

                    if (data.hiddenMode == 0) {
                        data.hiddenEnabled = false;
                    } else if (data.hiddenMode == 1) {
                        data.hiddenEnabled = true;
                    } else {
                        data.hiddenEnabled = bean.isAutoLaunch();
                    }

                    Message msg = new Message();
                    msg.obj = data;

                    // With an icon the rule is always posted as levelMedium; only whether a bitmap
                    // is attached depends on iconSize.
                    if (!TextUtils.isEmpty(data.icon)) {
                        if (!TextUtils.isEmpty(data.iconType) && data.iconType.equals("gif")) {
                            InputStream is = ImageLoader.getInstance(context).getStream(data.icon);
                            // GifLoader decodes the GIF stream into the rule; a still bitmap is
                            // also fetched, with 0 by 0 size arguments, only for iconSize 1.
                            new GifLoader(context).decode(is, data);

                            Bitmap bm = null;
                            if (data.iconSize == 1) {
                                bm = ImageLoader.getInstance(context).getBitmap(data.icon, 0, 0);
                            }

                            if (bm != null) {
                                data.iconBitmap = new SoftReference<Bitmap>(bm);
                            }
                            msg.what = levelMedium;
                            handler.sendMessage(msg);
                        } else {
                            Bitmap bm = null;
                            // iconSize 1 fetches with 0 by 0 size arguments and iconSize 0 with
                            // 100 by 100; any other size leaves iconBitmap null.
                            if (data.iconSize == 1) {
                                bm = ImageLoader.getInstance(context).getBitmap(data.icon, 0, 0);
                            } else if (data.iconSize == 0) {
                                bm = ImageLoader.getInstance(context).getBitmap(data.icon, 100, 100);
                            }

                            if (bm != null) {
                                data.iconBitmap = new SoftReference<Bitmap>(bm);
                            }

                            msg.what = levelMedium;
                            handler.sendMessage(msg);
                        }
                    } else {
                        // 没有图标时直接打开 action 网页
                        if (data.iconSize == 2) {
                            // Without an icon only iconSize 2 posts anything, opening the action
                            // page; other sizes end silently.
                            msg.what = levelHigh;
                            handler.sendMessage(msg);
                        }
                    }
                } catch (Exception e) {
                    // Any failure here is only printed; the listener gets no callback.
                    e.printStackTrace();
                }
            }

        }.start();
    }

    public void dismiss() {
        // Goes through the shared instance, so floats in the static lists from any manager are
        // dismissed, but a large layout held by a manager created in loadAndShow is not.
        FloatViewManager.getInstance().clearAll(0);
    }
}
