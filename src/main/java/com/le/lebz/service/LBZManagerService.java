/*
 * Bound Android service that links a WebView page to native features. Methods tagged with
 * BindMethod open, use and close a Pomelo socket client and toggle network and battery broadcast
 * receivers, replying to the page through BindInject.callBack under the same function name. Those
 * methods cast the passed Context to WebViewActivity and act on the service that activity holds,
 * not necessarily on this instance. The static login sends a register request and relays its
 * result to a static Handler, which saves the user or marks an error and then reports to
 * fun_userLogin. saveCookies copies WebView cookies into CookieUtil, and unbinding or destroying
 * the service closes any connected socket client.
 */
package com.le.lebz.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.le.lebz.activity.WebViewActivity;
import com.le.lebz.api.BindInject;
import com.le.lebz.api.LbzApi;
import com.le.lebz.bridge.CallBack;
import com.le.lebz.bridge.annotation.BindMethod;
import com.le.lebz.common.Constants;
import com.le.lebz.pomelo.protocol.PomeloMessage;
import com.le.lebz.pomelo.websocket.OnDataHandler;
import com.le.lebz.pomelo.websocket.OnErrorHandler;
import com.le.lebz.pomelo.websocket.OnHandshakeSuccessHandler;
import com.le.lebz.pomelo.websocket.PomeloClient;
import com.le.lebz.receiver.BatteryChangedReceiver;
import com.le.lebz.receiver.NetworkChangeReceiver;
import com.le.lebz.servers.entity.HttpRequestBaseEntity;
import com.le.lebz.servers.entity.HttpResponseBaseEntity;
import com.le.lebz.servers.entity.HttpResponseRegisterEntity;
import com.le.lebz.servers.http.HttpHelper;
import com.le.lebz.servers.interfaces.IHttpResponseCallback;
import com.le.lebz.user.UserManager;
import com.le.lebz.util.CookieUtil;
import com.le.lebz.util.LogUtils;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class LBZManagerService extends Service implements IHttpResponseCallback {

    /**
     * Returned from onBind so a bound client can reach this instance through getService.
     */
    private WebViewBinder webViewBinder = new WebViewBinder();

    private static final int SUCCESS = 0x01;
    private static final int FAIL = 0x02;
    /**
     * Set in onCreate; the static login uses it as its request context, so login works only after
     * the service has been created.
     */
    public static Context mContext;

    public class WebViewBinder extends Binder {
        public LBZManagerService getService() {
            return LBZManagerService.this;
        }
    }

    public PomeloClient client;
    public OnErrorHandler onErrorHandler;
    public OnHandshakeSuccessHandler onHandshakeSuccessHandler;
    public NetworkChangeReceiver networkChangeReceiver;
    public BatteryChangedReceiver batteryChangedReceiver;
    /**
     * Track whether each receiver is registered, so the unregister methods only call
     * unregisterReceiver on a receiver that is actually registered, which Android otherwise
     * rejects with an exception.
     */
    public boolean isRegisterNet = false;
    public boolean isRegisterBatter = false;

    /**
     * Static, so a refresher or loading dialog set through any instance is shared; the handler
     * uses mRefreshLoad to show errPageUrl after a failed login.
     */
    private static RefreshLoad mRefreshLoad;
    private static String errPageUrl = "file:///android_asset/anomaly.html";
    public static LoadingDialogInterface loadingDialogInterface;

    /**
     * Receives the login results that login posts from the HTTP callback thread, and handles them
     * on this handler's looper.
     */
    private static android.os.Handler mHandler = new android.os.Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SUCCESS:

                    HttpResponseRegisterEntity responseEntity = (HttpResponseRegisterEntity) msg.obj;
                    LogUtils.d("handler success" + responseEntity.mResultCode);
                    // A reply can arrive with a non-200 result code. It is treated as a login
                    // failure: the error is flagged in UserManager, res=false is reported with
                    // that code, and saveUser is skipped.
                    if (responseEntity.mResultCode != 200) {
                        LogUtils.d("responseEntity is" + responseEntity.responseJson.toString());
                        UserManager.getUserManager(LbzApi.mApplicationContext);
                        UserManager.setError(true);
                        CallBack callBack = new CallBack();
                        callBack.addKeyValue("res", false);
                        callBack.addKeyValue("errCode", responseEntity.mResultCode);
                        BindInject.callBack(callBack.getString(), "fun_userLogin");
                        return;
                    }
                    // 登陆成功缓存数据

                    LogUtils.d("login " + responseEntity.toString());
                    UserManager.getUserManager(LbzApi.mApplicationContext);
                    UserManager.saveUser(responseEntity);

                    CallBack callBack = new CallBack();
                    callBack.addKeyValue("res", true);
                    callBack.addKeyValue("errCode", 200);
                    BindInject.callBack(callBack.getString(), "fun_userLogin");
                    break;
                // Transport-level login failure: nothing is reported to fun_userLogin, and the
                // page switches to the local error page if a refresher is registered.
                case FAIL:

                    if (mRefreshLoad != null) {
                        mRefreshLoad.refresh(errPageUrl);
                    }
                    UserManager.getUserManager(LbzApi.mApplicationContext);
                    UserManager.setError(true);
                    LogUtils.d("未知错误");
                    break;
                default:
                    break;
            }

        }
    };

    @Override
    public void onCreate() {

        LogUtils.d("services is created");
        networkChangeReceiver = new NetworkChangeReceiver();
        batteryChangedReceiver = new BatteryChangedReceiver();
        // Stored before super.onCreate so the static login can use this service as its context.
        mContext = this;
        super.onCreate();
    }

    @BindMethod(fun = "fun_initPomelo")
    public void initClient(Context context, final String data) {
        LogUtils.d("init client " + data);
        final WebViewActivity activity = (WebViewActivity) context;
        if (activity.service.client != null && activity.service.client.isConnected()) {
            LogUtils.d("server is connected");
            activity.service.client.close();
            activity.service.client = null;
        }
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(data);
            String socketType = jsonObject.optString("socketType");
            String host = jsonObject.optString("host");
            String port = jsonObject.optString("port");
            activity.service.client = new PomeloClient(new URI(socketType + "://" + host + ":" + port));
            activity.service.onErrorHandler = new OnErrorHandler() {
                @Override
                public void onError(Exception exception) {
                    exception.printStackTrace();
                    LogUtils.d("client connect error is" + exception.toString());

                    CallBack callBack = new CallBack();
                    callBack.addKeyValue("status", false);
                    BindInject.callBack(callBack.getString(), "fun_initPomelo");
                }
            };
            activity.service.onHandshakeSuccessHandler = new OnHandshakeSuccessHandler() {
                @Override
                public void onSuccess(PomeloClient pomeloClient, JSONObject response) {
                    LogUtils.d("pomeloClient connect success");
                    CallBack callBack = new CallBack();
                    callBack.addKeyValue("status", true);
                    BindInject.callBack(callBack.getString(), "fun_initPomelo");
                }
            };
            activity.service.client.setOnHandshakeSuccessHandler(activity.service.onHandshakeSuccessHandler);
            activity.service.client.setOnErrorHandler(activity.service.onErrorHandler);
            activity.service.client.connect();
        } catch (Exception e) {
            e.printStackTrace();
            CallBack callBack = new CallBack();
            callBack.addKeyValue("status", false);
            BindInject.callBack(callBack.getString(), "fun_initPomelo");
        }
    }

    @BindMethod(fun = "fun_disconnectPomelo")
    public void disconnect(Context context, final String data) {

        WebViewActivity activity = (WebViewActivity) context;
        // Only a connected client is closed and cleared; otherwise nothing happens, and the page
        // gets no reply either way.
        if (activity.service.client != null && activity.service.client.isConnected()) {

            activity.service.client.close();
            activity.service.client = null;

        }
    }

    @BindMethod(fun = "fun_requestPomelo")
    public void request(Context context, final String data) {

        final WebViewActivity activity = (WebViewActivity) context;
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(data);
            LogUtils.d("request data is" + data);
            String route = jsonObject.optString("route");
            JSONObject msg = jsonObject.optJSONObject("msg");
            activity.service.client.request(route, msg.toString(), new OnDataHandler() {
                @Override
                public void onData(PomeloMessage.Message message) {
                    LogUtils.d("request result" + message.getBodyJson().toString());
                    BindInject.callBack(message.getBodyJson().toString(), "fun_requestPomelo");

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @BindMethod(fun = "onPomeloEvent")
    public void onPomeloEvent(Context context, final String data) {
        // Only logs; no reply is sent to the page.
        LogUtils.d("onPomeloEvent");
    }

    @BindMethod(fun = "onNetworkChange")
    public void registerChange(Context context, String data) {

        try {
            JSONObject jsonObject = new JSONObject(data);
            final WebViewActivity activity = (WebViewActivity) context;
            // A switch value of 1 registers the network receiver, unregistering it first if it is
            // already registered so it is never registered twice. Any other value, or a missing
            // switch (which optInt reads as 0), unregisters it.
            if (jsonObject.optInt("switch") == 1) {
                if (activity.service.isRegisterNet) {
                    unNetRegister(context);
                }
                registerNetReceiver(context);
                LogUtils.d("register net work change");
            } else {
                // unregister
                unNetRegister(context);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void registerNetReceiver(Context context) {

        WebViewActivity activity = (WebViewActivity) context;
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registers on the given context rather than on this service, so unregistering must go
        // through that same context.
        context.registerReceiver(activity.service.networkChangeReceiver, intentFilter);
        activity.service.isRegisterNet = true;
    }

    private void registerBatterReceiver(Context context) {

        WebViewActivity activity = (WebViewActivity) context;
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        context.registerReceiver(activity.service.batteryChangedReceiver, intentFilter);
        activity.service.isRegisterBatter = true;
    }

    /**
     * Registers the battery receiver again on each call. ACTION_BATTERY_CHANGED is a sticky
     * broadcast, so the receiver gets the current battery state right away.
     */
    @BindMethod(fun = "core_getPowerLevel")
    public void getPowerLevel(Context context, String data) {
        WebViewActivity activity = (WebViewActivity) context;
        if (isRegisterBatter) {
            unBatterRegister(context);
        }
        registerBatterReceiver(context);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        LogUtils.d("services on bind");
        return webViewBinder;
    }

    /**
     * Passes this service as the callback, whose onFail and onSuccess are empty, so the result is
     * not acted on here.
     */
    public void initConfig() {
        HttpHelper.initConfig(this, "1", this);
    }

    private void downCache() {
        HttpHelper.cache(this, "1", this);
    }

    /**
     * Sends a register request with Constants.accessToken. Both outcomes are posted to mHandler,
     * so UserManager and the page are updated on the handler's looper instead of the HTTP thread.
     */
    public static void login() {
        LogUtils.d("login .......");
        HttpHelper.register(mContext, Constants.accessToken, new IHttpResponseCallback() {
            @Override
            public void onSuccess(HttpResponseBaseEntity responseEntity) {
                HttpResponseRegisterEntity registerEntity = (HttpResponseRegisterEntity) responseEntity;

                Message msg = Message.obtain();
                msg.what = SUCCESS;
                msg.obj = registerEntity;
                mHandler.sendMessage(msg);
                LogUtils.d("login onSuccess" + registerEntity.toString());
            }

            @Override
            public void onFail(HttpRequestBaseEntity requestEntity, int errorCode, String errorInfo) {
                Message msg = Message.obtain();
                msg.what = FAIL;
                mHandler.sendMessage(msg);
                LogUtils.d("login onFail" + errorInfo);
            }
        });

    }

    public static void saveCookies(Context context, String url) {

        CookieSyncManager.createInstance(context);
        String cookies = CookieManager.getInstance().getCookie(url);
        LogUtils.i("onPageFinished cookie :" + cookies);
        CookieSyncManager.getInstance().sync();
        String domain = null;
        if (!TextUtils.isEmpty(url)) {
            URL parsedUrl = null;
            try {
                parsedUrl = new URL(url);
                domain = parsedUrl.getHost();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }
        if (!TextUtils.isEmpty(cookies)) {
            CookieUtil.getCookieUtil(LbzApi.mApplicationContext);
            CookieUtil.saveCookies(domain, cookies + ";domain=" + domain + ";path=/");
        }
    }

    @Override
    public void onDestroy() {
        // Closes a connected socket client and clears LbzApi.isServiceRunning before the service
        // goes away.
        if (client != null && client.isConnected()) {
            client.close();
            client = null;
            LogUtils.d("pomelo client close by onDestory");
        }
        LbzApi.isServiceRunning = false;
        super.onDestroy();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Android calls this when every client has unbound, so any connected socket is closed at
        // that point.
        if (client != null && client.isConnected()) {
            client.close();
            client = null;
            LogUtils.d("pomelo client close by onUnbind");
        }
        return super.onUnbind(intent);

    }

    // 解绑监听网络变化
    public void unNetRegister(Context context) {
        WebViewActivity activity = (WebViewActivity) context;
        if (activity.service.isRegisterNet) {
            // isFirst is set back to true before unregistering, so the receiver starts from that
            // state at its next registration.
            activity.service.networkChangeReceiver.isFirst = true;
            context.unregisterReceiver(activity.service.networkChangeReceiver);
            activity.service.isRegisterNet = false;
            LogUtils.d("network receiver unregister");
        }

    }

    // 解绑监听电池电量
    public void unBatterRegister(Context context) {
        WebViewActivity activity = (WebViewActivity) context;
        if (activity.service.isRegisterBatter) {
            context.unregisterReceiver(activity.service.batteryChangedReceiver);
            activity.service.isRegisterBatter = false;
        }
    }


    public void registerInterface(RefreshLoad refreshLoad) {
        // Writes the static field, so the refresher registered last is the one used for every
        // instance.
        this.mRefreshLoad = refreshLoad;
    }

    public void registerLoadingDialog(LoadingDialogInterface loadingDialog) {
        this.loadingDialogInterface = loadingDialog;
    }


    public void checkUpdateCache() {

    }

    /**
     * Empty: results of initConfig and cache requests that pass this service as the callback are
     * dropped.
     */
    @Override
    public void onFail(HttpRequestBaseEntity requestEntity, int errorCode, String errorInfo) {

    }

    @Override
    public void onSuccess(HttpResponseBaseEntity responseEntity) {


    }


    public interface RefreshLoad {
        void refresh(String url);
    }

    public interface LoadingDialogInterface {
        void show();

        void dissmiss();
    }


}
