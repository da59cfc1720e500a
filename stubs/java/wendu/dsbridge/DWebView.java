// Stand-in for DSBridge 3 (wendu.dsbridge.DWebView), not served by any registry: a platform WebView
// with the JS bridge the app's pages use. The page calls native methods through the "_dsbridge"
// interface: call(method, args) where args is {"data": <argument>, "_dscbstub": <callback name>};
// a method taking (Object) answers at once, a method taking (Object, CompletionHandler) answers by
// calling the page's callback. Native code calls the page's handlers with callHandler; the page
// returns their values through _dsbridge.returnValue(id, value). Only the members the app calls.
package wendu.dsbridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class DWebView extends WebView {

    private final Map<String, Object> javaScriptNamespaceInterfaces = new HashMap<>();
    private final Map<Integer, OnReturnValue> handlerMap = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private int callID = 0;

    public DWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DWebView(Context context) {
        super(context);
        init();
    }

    private void init() {
        getSettings().setJavaScriptEnabled(true);
        super.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public String call(String methodName, String argStr) {
                return dispatch(methodName, argStr);
            }

            @JavascriptInterface
            public void returnValue(int id, String value) {
                // The handler is dropped after its first value, which arrives as a string;
                // DSBridge hands over the parsed value and keeps the handler until the page marks
                // the call complete.
                OnReturnValue handler = handlerMap.remove(id);
                if (handler != null) {
                    handler.onValue(value);
                }
            }
        }, "_dsbridge");
    }

    public static void setWebContentsDebuggingEnabled(boolean enabled) {
        WebView.setWebContentsDebuggingEnabled(enabled);
    }

    /** Exposes the object's @JavascriptInterface methods to the page under the namespace ("" when null). */
    public void addJavascriptObject(Object object, String namespace) {
        javaScriptNamespaceInterfaces.put(namespace == null ? "" : namespace, object);
    }

    /** Calls the page's JS handler with the arguments; its return value reaches the handler. */
    public <T> void callHandler(String method, Object[] args, OnReturnValue<T> handler) {
        int id = ++callID;
        if (handler != null) {
            handlerMap.put(id, handler);
        }
        org.json.JSONArray array = new org.json.JSONArray();
        if (args != null) {
            for (Object arg : args) {
                array.put(arg);
            }
        }
        JSONObject info = new JSONObject();
        try {
            info.put("method", method);
            info.put("callbackId", id);
            info.put("data", array.toString());
        } catch (JSONException ignore) {
        }
        // The call is sent at once; DSBridge queues calls made before the page's bridge is ready
        // and sends them later.
        runJs("window._handleMessageFromNative(" + info + ")");
    }

    private String dispatch(String methodName, String argStr) {
        JSONObject ret = new JSONObject();
        try {
            ret.put("code", -1);
            int dot = methodName.lastIndexOf('.');
            String namespace = dot < 0 ? "" : methodName.substring(0, dot);
            String name = methodName.substring(dot + 1);
            Object target = javaScriptNamespaceInterfaces.get(namespace);
            if (target == null) {
                return error(ret, "Js bridge  called, but can't find a corresponded JavascriptObject , please check your code!");
            }
            JSONObject args = new JSONObject(argStr == null || argStr.isEmpty() ? "{}" : argStr);
            Object data = args.opt("data");
            final String callback = args.optString("_dscbstub", null);
            Method async = findMethod(target, name, true);
            Method sync = async == null ? findMethod(target, name, false) : null;
            if (async == null && sync == null) {
                return error(ret, "Not find method \"" + name + "\" implementation! please check if the  signature or namespace of the method is right ");
            }
            if (data == null) {
                // DSBridge passes null when the page sends no data; here the method gets
                // JSONObject.NULL.
                data = JSONObject.NULL;
            }
            if (async != null) {
                async.invoke(target, data, (CompletionHandler<Object>) value -> {
                    JSONObject result = new JSONObject();
                    try {
                        result.put("code", 0);
                        result.put("data", value);
                    } catch (JSONException ignore) {
                    }
                    if (callback != null) {
                        runJs(callback + "(" + result + ".data);delete window." + callback);
                    }
                });
                ret.put("code", 0);
            } else {
                Object value = sync.invoke(target, data);
                ret.put("code", 0);
                ret.put("data", value);
            }
        } catch (Exception e) {
            try {
                return error(ret, "Call failed：The parameter of \"" + methodName + "\" in Java is invalid: " + e);
            } catch (JSONException ignore) {
            }
        }
        return ret.toString();
    }

    private static String error(JSONObject ret, String message) throws JSONException {
        // DSBridge's reply to such an error holds only the code, without this message.
        ret.put("data", message);
        return ret.toString();
    }

    private static Method findMethod(Object target, String name, boolean async) {
        for (Method m : target.getClass().getMethods()) {
            Class<?>[] types = m.getParameterTypes();
            // Any first parameter type passes here; DSBridge finds only the (Object) and (Object,
            // CompletionHandler) signatures.
            if (m.getName().equals(name) && m.isAnnotationPresent(JavascriptInterface.class)
                    && types.length == (async ? 2 : 1) && (!async || types[1] == CompletionHandler.class)) {
                return m;
            }
        }
        return null;
    }

    private void runJs(final String script) {
        Runnable run = () -> evaluateJavascript(script, null);
        if (Looper.myLooper() == Looper.getMainLooper()) {
            run.run();
        } else {
            mainHandler.post(run);
        }
    }
}
