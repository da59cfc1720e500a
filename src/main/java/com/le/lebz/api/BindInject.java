/*
 * Dispatches the game page's bridge calls to annotated methods through static tables shared by
 * every caller. inject fills the action table by reflection; callMethod and startActivity first
 * record the page's callback per action, so the answer can be the handler's String return value or
 * a later callBack. callJs is the one path back to the page.
 */
package com.le.lebz.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import com.le.lebz.bridge.CallBack;
import com.le.lebz.bridge.annotation.BindMethod;
import com.le.lebz.common.Constants;
import com.le.lebz.util.LogUtils;

import org.json.JSONObject;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

/**
 * The bridge's dispatch. inject registers the @BindMethod handlers of a class; callMethod runs
 * the handler of the page's action with (context, sendData) and answers the page's callback with
 * what it returns; handlers that answer later call callBack(json, action), which reaches the
 * callback the page gave with its last call of that action. A page's callback is called as
 * javascript:callback("callback_id", json).
 */
public class BindInject implements ViewInject {

    private static final BindInject singleInstance = new BindInject();
    private static Context mContext;
    private static WebView mWebView;
    private static final Map<String, Method> methods = new HashMap<>();
    /**
     * One receiver per declaring class, created on first use and reused.
     */
    private static final Map<Class<?>, Object> targets = new HashMap<>();
    /** action -> {callback, callback_id} of the page's last call of it. */
    private static final Map<String, String[]> callBacks = new HashMap<>();

    private BindInject() {
    }

    public static BindInject getSingleInstance(Context context) {
        if (context != null) {
            mContext = context;
        }
        return singleInstance;
    }

    /** Registers the @BindMethod handlers of packageName.className. */
    @Override
    public void inject(Context context, String packageName, String className) {
        try {
            Class<?> cls = Class.forName(packageName + "." + className);
            // getDeclaredMethods includes private handlers, hence setAccessible; inherited methods
            // are not scanned.
            for (Method method : cls.getDeclaredMethods()) {
                BindMethod bind = method.getAnnotation(BindMethod.class);
                if (bind != null) {
                    method.setAccessible(true);
                    methods.put(bind.fun(), method);
                }
            }
        } catch (ClassNotFoundException e) {
            LogUtils.e("BindInject", "no class " + packageName + "." + className);
        }
    }

    public static void callMethod(String path, String data, String action, WebView webView,
                                  String callBack, String callBackID) {
        mWebView = webView;
        // Recorded before the lookup so that a handler answering later via callBack reaches this
        // call's page function; a newer call of the action replaces it.
        callBacks.put(action, new String[]{callBack, callBackID});
        Method method = methods.get(action);
        LogUtils.d("BindInject", "callMethod " + path + " " + action + " -> " + method);
        if (method == null) {
            CallBack error = new CallBack();
            error.addKeyValue("errCode", 404);
            error.addKeyValue("errMsg", "no method " + action);
            callJs(error.getString(), action, callBack, callBackID);
            return;
        }
        try {
            // Two-parameter handlers get the held context and the data, "{}" when null; others get
            // no arguments.
            Object result = method.getParameterTypes().length == 2
                    ? method.invoke(target(method), mContext, data == null ? "{}" : data)
                    : method.invoke(target(method));
            // A void or non-String result leaves the answer to a later callBack.
            if (result instanceof String) {
                callJs((String) result, action, callBack, callBackID);
            }
        } catch (Exception e) {
            // For an InvocationTargetException, getCause is the handler's own exception; the page
            // gets no answer.
            LogUtils.e("BindInject", action + " failed: " + e.getCause());
        }
    }

    /** The page's share (fun_openShare) goes to the host's share callback. */
    public static void startActivity(String data, String action, String callBack, String callBackID) {
        callBacks.put(action, new String[]{callBack, callBackID});
        // Without a share callback or an Activity context nothing happens beyond recording the
        // callback.
        if (LbzApi.mShareCallBack != null && mContext instanceof Activity) {
            Constants.isThirdShare = true;
            String channel = "";
            try {
                channel = new JSONObject(data).optString("channel");
            } catch (Exception e) {
                LogUtils.e("BindInject", "share data " + data);
            }
            LbzApi.mShareCallBack.doShare((Activity) mContext, null, data, channel);
        }
    }

    /** Answers the page's last call of action with json. */
    public static void callBack(String json, String action) {
        String[] cb = callBacks.get(action);
        if (cb == null) {
            LogUtils.d("BindInject", "no page callback for " + action);
            return;
        }
        // The entry stays, so repeated callBack calls answer the same page call until the page
        // calls again.
        callJs(json, action, cb[0], cb[1]);
    }

    /** Calls the page's function callBack with (callBackID, json), e.g. LBZBridge.fireEvent("onBackInterrupt", {...}). */
    public static void callJs(String json, String action, String callBack, String callBackID) {
        final WebView webView = mWebView;
        LogUtils.d("BindInject", "answer " + action + ": " + json);
        if (webView == null || callBack == null || callBack.isEmpty()) {
            return;
        }
        // For callBack "cb", id "7" and json {"a":1} this builds javascript:cb("7",{"a":1}); quote
        // escapes the id, and a null id becomes the text "null".
        final String js = "javascript:" + callBack + "(" + JSONObject.quote(String.valueOf(callBackID)) + "," + json + ")";
        // WebView calls belong on the main thread, so other threads post there.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            webView.loadUrl(js);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl(js);
                }
            });
        }
    }

    /** The screen itself when the handler is one of its methods, else one kept instance. */
    private static Object target(Method method) throws Exception {
        Class<?> cls = method.getDeclaringClass();
        // Handlers declared on the held context's class, such as a screen, run on that object.
        if (cls.isInstance(mContext)) {
            return mContext;
        }
        Object target = targets.get(cls);
        if (target == null) {
            try {
                // getMethod sees only a public getInstance; a non-static or null-returning one
                // falls back to the no-argument constructor.
                Method getInstance = cls.getMethod("getInstance");
                target = Modifier.isStatic(getInstance.getModifiers()) ? getInstance.invoke(null) : null;
            } catch (NoSuchMethodException e) {
                target = null;
            }
            if (target == null) {
                // Without an accessible no-argument constructor this throws, and callMethod logs
                // it.
                target = cls.getDeclaredConstructor().newInstance();
            }
            targets.put(cls, target);
        }
        return target;
    }
}
