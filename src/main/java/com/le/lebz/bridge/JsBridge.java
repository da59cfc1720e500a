/*
 * Parses URLs loaded in a WebView and, for the "lebz" scheme, forwards the call to BindInject. One
 * shared instance holds the fields of the most recently parsed URL. It also holds a static context
 * that each non-null getSingleInstance argument replaces, so every decodeUrl call overwrites the
 * previous state.
 */
package com.le.lebz.bridge;

import android.content.Context;
import android.net.Uri;
import android.webkit.WebView;

import com.le.lebz.api.BindInject;
import com.le.lebz.util.LogUtils;

public class JsBridge {

    private final String LEBZ = "lebz";
    private final String ACTION = "action";
    private final String CALL_BACK = "callback";
    private final String CALL_BACK_ID = "callback_id";
    private final String SEND_DATA = "sendData";

    private static JsBridge singleStance = new JsBridge();

    private String action;
    private String path;
    private String callBack;
    private String callBackID;
    private String data;
    private static Context mContext;

    private JsBridge(){}

    public static JsBridge getSingleInstance(Context context){
        if (context != null){
            mContext = context;
        }
        return singleStance;
    }

    public boolean decodeUrl(String  url, WebView webView){
        LogUtils.e("LbzWebViewFragment", "decodeUrl---" + url + "----" + webView);
        // Returns false without dispatching when the scheme is not "lebz". "fun_openShare" goes to
        // startActivity, and every other action goes to callMethod along with the URL path and the
        // WebView.
        if (formatUrl(url)){
            LogUtils.d("action is:"+action);
            LogUtils.d("data is :" + data);
            if("fun_openShare".equals(action)){
                BindInject.getSingleInstance(mContext);
                BindInject.startActivity(data,action,callBack,callBackID);
            }else {
                BindInject.getSingleInstance(mContext);
                BindInject.callMethod(path,data,action,webView,callBack,callBackID);
            }
            return true;
        }
        return false;
    }

    private boolean formatUrl(String url){
        Uri uri = Uri.parse(url);
        LogUtils.d("uri is "+uri);
        path = uri.getPath();
        LogUtils.d("path==" + path);
        if (LEBZ.equals(uri.getScheme())){
            action = uri.getQueryParameter(ACTION);
            data = uri.getQueryParameter(SEND_DATA);
            callBack = uri.getQueryParameter(CALL_BACK);
            callBackID = uri.getQueryParameter(CALL_BACK_ID);
            return true;
        }
        return false;
    }

}
