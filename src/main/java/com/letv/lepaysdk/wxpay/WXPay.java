/*
 * Keeps one IWXAPI for the whole process, made from the application context of the first caller.
 * wxpay turns the server's JSON into a PayReq, registers its app id and sends it. The installed
 * and supported checks let callers decide first whether to try at all.
 */
package com.letv.lepaysdk.wxpay;

import android.content.Context;

import com.letv.lepaysdk.callback.WXQuikPayCallback;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelbiz.OpenWebview;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;

/**
 * WeChat Pay through the WeChat OpenSDK: the pay content from the LePay server is a JSON with the
 * PayReq fields. WeChat answers a host app's WXPayEntryActivity, which is to hand it to the callback
 * set here; this app has none (and WeChat is never installed here), so the callback is only kept.
 */
public class WXPay {
    /**
     * Created once under the class lock; contexts passed in later calls are ignored.
     */
    private static WXPay instance;
    private final IWXAPI api;
    private WXPayCallback callback;

    private WXPay(Context context) {
        // The application context keeps the singleton from holding an activity; no app id is given
        // here, and signature checking is off.
        api = WXAPIFactory.createWXAPI(context.getApplicationContext(), null, false);
    }

    public static synchronized WXPay getInstance(Context context) {
        if (instance == null) {
            instance = new WXPay(context);
        }
        return instance;
    }

    public boolean isWXAppInstalled() {
        return api.isWXAppInstalled();
    }

    public boolean isSupportWXPay() {
        // Compares the installed WeChat's API level with the OpenSDK's minimum level for pay.
        return api.getWXAppSupportAPI() >= Build.PAY_SUPPORTED_SDK_INT;
    }

    public void setCallback(WXPayCallback callback) {
        this.callback = callback;
    }

    public void wxpay(String content) {
        try {
            JSONObject json = new JSONObject(content);
            PayReq req = new PayReq();
            // optString returns an empty string for a missing key, so an incomplete JSON still
            // sends a request with empty fields; only malformed JSON is caught.
            req.appId = json.optString("appid");
            req.partnerId = json.optString("partnerid");
            req.prepayId = json.optString("prepayid");
            req.packageValue = json.optString("package");
            req.nonceStr = json.optString("noncestr");
            req.timeStamp = json.optString("timestamp");
            req.sign = json.optString("sign");
            // The app id from the pay content is registered before sending, so the request goes
            // out under that id.
            api.registerApp(req.appId);
            api.sendReq(req);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Opens WeChat's contract page (the user comes back through WeChat's own answer). */
    public void wxQianyue(String url, String appId, WXQuikPayCallback callback) {
        // Registers the given app id, then sends an OpenWebview request for the url.
        api.registerApp(appId);
        OpenWebview.Req req = new OpenWebview.Req();
        req.url = url;
        api.sendReq(req);
    }
}
