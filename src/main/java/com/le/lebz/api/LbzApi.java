/*
 * Static entry points the host app calls into the game centre code, sharing state through static
 * fields here and in Constants. initConfig must run first: it keeps the application context that
 * setTicket, playGame, getLbzWebView and lbzLogout use, and registers the bridge handler classes
 * with BindInject. The host registers its login, share and WeChat pay callbacks, then reports
 * outcomes through the auth, pay and share result methods, which reach the page through
 * BindInject.callBack or the pay manager.
 */
package com.le.lebz.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.le.lebz.activity.WebViewActivity;
import com.le.lebz.bridge.CallBack;
import com.le.lebz.common.Constants;
import com.le.lebz.pay.PayFuncManager;
import com.le.lebz.servers.entity.HttpRequestBaseEntity;
import com.le.lebz.servers.entity.HttpResponseBaseEntity;
import com.le.lebz.servers.http.HttpConfigManager;
import com.le.lebz.servers.http.HttpHelper;
import com.le.lebz.servers.interfaces.IHttpResponseCallback;
import com.le.lebz.service.LBZManagerService;
import com.le.lebz.user.UserManager;
import com.le.lebz.widget.LbzWebView;

/**
 * The game centre SDK's entry for the host app: configuration, the host's login, pay and share
 * callbacks, the user's ticket, and playGame, which opens a game page in WebViewActivity.
 */
public class LbzApi {

    public static Context mApplicationContext;
    /** The one game WebView, kept across game screens. */
    public static WebView mApplicationWebView;
    public static boolean isServiceRunning = false;
    /** The page last opened by playGame. */
    public static String pageUrl;

    public static ILoginCallBack mILoginCallBack;
    public static ShareCallBack mShareCallBack;
    public static IWeiXinPayCallBack mIWeiXinPayCallBack;

    /** The host signs the user in when a page asks (fun_userLogin). */
    public interface ILoginCallBack {
        void doAuth(Activity activity);
    }

    /** The host shares data (the page's share JSON) to one of the channels. */
    public interface ShareCallBack {
        void doShare(Activity activity, ViewGroup parent, String data, String... channels);
    }

    /** The host pays with WeChat; data is the server's pay info. */
    public interface IWeiXinPayCallBack {
        void doWXPay(Activity activity, String data);
    }

    /** Keeps the app context, the app id and debug switch, and registers the bridge's handlers. */
    public static void initConfig(Context context, String appId, boolean debug) {
        // Only the application context is kept, so a passed Activity is not held by these statics.
        mApplicationContext = context.getApplicationContext();
        Constants.APP_ID = appId;
        Constants.DEBUG = debug;
        // Handlers are registered in this order; a later class's handler replaces an earlier one
        // with the same action.
        BindInject inject = BindInject.getSingleInstance(mApplicationContext);
        inject.inject(mApplicationContext, "com.le.lebz.bridge", "RegisterFuncManager");
        inject.inject(mApplicationContext, "com.le.lebz.pay", "PayFuncManager");
        inject.inject(mApplicationContext, "com.le.lebz.service", "LBZManagerService");
        inject.inject(mApplicationContext, "com.le.lebz.activity", "WebViewActivity");
    }

    /** The app model sent with third-party orders ("le-app-model"). */
    public static void setWeiXinPayModel(String model) {
        Constants.appModel = model;
    }

    /** "1" the test backend, "2" the release one (HttpConfigManager). */
    public static void setApiType(String type) {
        Constants.apiType = type;
    }

    public static void registerLoginAuth(ILoginCallBack callBack) {
        mILoginCallBack = callBack;
    }

    public static void registerShare(ShareCallBack callBack) {
        mShareCallBack = callBack;
    }

    public static void registerWeiXinPay(IWeiXinPayCallBack callBack) {
        mIWeiXinPayCallBack = callBack;
    }

    /**
     * The host's ticket for the user: kept as the user's ticket and as the token the game backend
     * logs in with when the game screen's service connects.
     */
    public static void setTicket(String ticket) {
        // The ticket doubles as the access token until authSuccessCallback or lbzLogout replaces
        // it.
        Constants.ticket = ticket;
        Constants.accessToken = ticket;
        // getUserManager is given the application context before the static saveUser, the same
        // order lbzLogout uses before isLogin.
        UserManager.getUserManager(mApplicationContext);
        UserManager.saveUser(ticket);
    }

    /** The host signed the user in: logs in to the game backend with its token. */
    public static void authSuccessCallback(String accessToken) {
        Constants.accessToken = accessToken;
        // With the service not running the token is only stored here.
        if (isServiceRunning) {
            LBZManagerService.login();
        }
    }

    public static void authFailCallback(String error) {
        // Login result codes: 400 failed, 300 cancelled, both sent with res false to the page's
        // fun_userLogin callback.
        loginResult(400);
    }

    public static void authCancelCallBack() {
        loginResult(300);
    }

    private static void loginResult(int code) {
        CallBack callBack = new CallBack();
        callBack.addKeyValue("res", false);
        callBack.addKeyValue("errCode", code);
        BindInject.callBack(callBack.getString(), "fun_userLogin");
    }

    /** Opens url in the game screen, on the backend that url belongs to. */
    public static void playGame(String url) {
        pageUrl = url;
        // Hosts are chosen from url before the screen is started.
        HttpConfigManager.getInstance().initUrls(url);
        Intent intent = new Intent(mApplicationContext, WebViewActivity.class);
        intent.putExtra("url", url);
        // Starting an Activity from the application context needs a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mApplicationContext.startActivity(intent);
    }

    public static WebView getLbzWebView() {
        // Created once with the application context and then reused by every caller.
        if (mApplicationWebView == null) {
            mApplicationWebView = new LbzWebView(mApplicationContext);
        }
        return mApplicationWebView;
    }

    /** Logs the user out of the game backend and forgets them here. */
    public static void lbzLogout() {
        UserManager.getUserManager(mApplicationContext);
        if (UserManager.isLogin()) {
            // The server logout's result is ignored; local state below is cleared at once without
            // waiting for it.
            HttpHelper.logout(mApplicationContext, new IHttpResponseCallback() {
                @Override
                public void onSuccess(HttpResponseBaseEntity responseEntity) {
                }

                @Override
                public void onFail(HttpRequestBaseEntity requestEntity, int errorCode, String errorInfo) {
                }
            });
        }
        UserManager.logout();
        Constants.ticket = null;
        Constants.accessToken = null;
    }

    /** The host's pay result: 200 paid, 400 failed, 300 cancelled; checked with the backend. */
    public static void paySuccessCallback(int code) {
        // Every code, not only success, goes to the pay manager's check.
        PayFuncManager.getInstance().queryThirdPartyPayOrder(mApplicationContext, code);
    }

    public static void shareSuccess(String channel) {
        // Share codes differ from the pay and login ones: 200 shared, 404 failed, 400 cancelled.
        shareResult(200, channel);
    }

    public static void shareFail(String channel) {
        shareResult(404, channel);
    }

    public static void shareCancel(String channel) {
        shareResult(400, channel);
    }

    private static void shareResult(int code, String channel) {
        CallBack callBack = new CallBack();
        callBack.addKeyValue("code", code);
        callBack.addKeyValue("channel", channel);
        // Answers the page call last recorded for fun_openShare, which BindInject.startActivity
        // records.
        BindInject.callBack(callBack.getString(), "fun_openShare");
    }
}
