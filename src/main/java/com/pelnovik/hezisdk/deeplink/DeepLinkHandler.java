/*
 * Turns app launches into deep-link results delivered to an AppLinksCallback on the main thread.
 * init stores the application context and callback, runs the first-launch check and, when given an
 * Application, registers lifecycle callbacks so each freshly created activity's intent is
 * inspected. A launch without data asks the server once per install for a matching share record on
 * a background thread. A launch with a resolvable data URI is parsed directly. Both paths end in
 * handleSchemeUrl or a direct message to the main-thread handler, which is the only place the
 * callback runs.
 */
package com.pelnovik.hezisdk.deeplink;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.pelnovik.hezisdk.SdkApi;
import com.pelnovik.hezisdk.bean.HzSDKAppLinksBean;
import com.pelnovik.hezisdk.callbacks.AppLinksCallback;
import com.pelnovik.hezisdk.core.SdkCore;
import com.pelnovik.hezisdk.stats.report.StatsRecorder;
import com.pelnovik.hezisdk.http.HttpClient;
import com.pelnovik.hezisdk.utils.ApiUrls;
import com.pelnovik.hezisdk.utils.DeviceUtils2;
import com.pelnovik.hezisdk.utils.Logger;
import com.pelnovik.hezisdk.utils.Prefs;

import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DeepLinkHandler {
    /**
     * Application context set by init; every other method reads it, so init must run before
     * handleIntent or canHandleUri are used.
     */
    private Context context;
    private AppLinksCallback callback;

    /**
     * Only onActivityCreated does anything; the other overrides are empty because the interface
     * requires them.
     */
    private Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {

        @Override
        public void onActivityStopped(Activity activity) {

        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityResumed(Activity activity) {

        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            // A non-null savedInstanceState means the activity is being recreated, for example
            // after rotation, so its launch intent was already handled and is skipped. An intent
            // without data falls into the first-launch branch, which does nothing once the flag
            // has been cleared.
            if (savedInstanceState == null && activity.getIntent() != null) {
                handleIntent(activity.getIntent());
            }
        }
    };

    /**
     * Bound to the main looper so results produced on background threads reach the callback on the
     * UI thread. Message code 1 is the only one handled, and its obj must be an HzSDKAppLinksBean.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int type = msg.what;
            if (type == 1) {
                HzSDKAppLinksBean bean = (HzSDKAppLinksBean) msg.obj;
                if (callback != null) {
                    callback.onAppLinks(bean);
                }
            }
        }
    };

    public void init(final Context context, AppLinksCallback callback) {
        if (context == null) {
            return;
        }
        this.context = context.getApplicationContext();
        // A null callback keeps the one from an earlier init instead of clearing it.
        if (callback != null) {
            this.callback = callback;
        }
        // Runs the no-intent path at once, so the first-launch server match starts during init.
        handleIntent(null);
        // Lifecycle tracking is set up only when the caller passes the Application itself; an
        // Activity context still gets the first-launch check but no per-activity intent handling.
        if (context instanceof Application) {
            if (Build.VERSION.SDK_INT >= 14) {
                try {
                    Application application = (Application) context;
                    // Unregistering first keeps repeated init calls from registering the same
                    // listener twice and handling each intent twice.
                    application.unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
                    application.registerActivityLifecycleCallbacks(lifecycleCallbacks);
                } catch (ClassCastException e) {
                    e.printStackTrace();
                } catch (NoClassDefFoundError e) {
                    e.printStackTrace();
                } catch (NoSuchMethodError e) {
                    e.printStackTrace();
                }
            }
        }

    }

    public void handleIntent(Intent intent) {
        if (intent == null || intent.getData() == null) {
            // The preference defaults to true, so only the first call after install sees a new
            // launch.
            boolean isNewLaunch = Prefs.getBoolean(context, "isFirstLaunch", true);
            Logger.d("log for abc ==>",isNewLaunch?"app first launch":"app launch");
            if (isNewLaunch) {
                // The flag is cleared before the request starts, so a failed or empty server reply
                // is never retried on later launches.
                Prefs.putBoolean(context, "isFirstLaunch", false);
                //请求网络地址
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        HashMap<String, String> params = new HashMap<>();

                        // 发送的参数
                        String hardware = android.os.Build.MODEL;
                        String version = android.os.Build.VERSION.RELEASE;
                        String inside_ip = DeviceUtils2.getInsideIp();
                        String width = "" + SdkCore.getInstance().getScreenWidth(context);
                        String height = "" + SdkCore.getInstance().getScreenHeight(context);

                        params.put("hardware", hardware);
                        params.put("inside_ip", inside_ip);
                        params.put("width", width);
                        params.put("height", height);
                        params.put("version", version);
                        String key = SdkApi.getInstance().getAppKey();
                        params.put("key", key);
                        String userName = Prefs.getString(context, "uid", "");
                        String mobile = Prefs.getString(context, "mobile", "");
                        params.put("username", userName);
                        params.put("mobile", mobile);
                        HttpClient client = new HttpClient(context);
                        // The device details and stored uid and mobile are posted so the server
                        // can match this install to an earlier share; the call blocks, which is
                        // why it runs off the main thread.
                        String result = client.post(ApiUrls.baseUrl + ApiUrls.SHARE_MATCH_INFO, client.buildQuery(params, true));
                        Logger.d("share matchinfo result ==>", result);
                        if (!TextUtils.isEmpty(result)) {
                            try {
                                JSONObject resultObject = new JSONObject(result);
                                // A missing error field defaults to -1, so only an explicit 0
                                // counts as success. A missing content object throws
                                // JSONException, which the catch below absorbs, and no callback is
                                // sent.
                                int error = resultObject.optInt("error", -1);
                                if (error == 0) {
                                    JSONObject content = resultObject.getJSONObject("content");
                                    if (content != null) {
                                        String token = content.optString("token");
                                        String uid = content.optString("share_user");
                                        String scheme = content.optString("scheme");
                                        String from = content.optString("from", "");
                                        String invitation = content.optString("invitation", "");
                                        StatsRecorder.getInstance(context).record("url_download_open_app", scheme, token);
                                        // Invitation type 2 goes straight to the callback without
                                        // being parsed as a URL. Other types are routed through
                                        // handleSchemeUrl when token and scheme are both present,
                                        // and any remaining case delivers the raw fields to the
                                        // callback.
                                        if (invitation.equals("2")) {
                                            //回调给调用者处理
                                            HzSDKAppLinksBean listBean = new HzSDKAppLinksBean();
                                            listBean.setUid(uid);
                                            listBean.setToken(token);
                                            listBean.setInvitation(invitation);
                                            listBean.setScheme(scheme);
                                            handler.obtainMessage(1, listBean).sendToTarget();
                                        } else if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(scheme)) {
                                            String tempScheme = scheme + "&token=" + token + "&uid=" + uid;
                                            handleSchemeUrl(context, tempScheme, true, from, invitation);
                                        } else {
                                            //回调给调用者处理
                                            HzSDKAppLinksBean listBean = new HzSDKAppLinksBean();
                                            listBean.setUid(uid);
                                            listBean.setToken(token);
                                            listBean.setInvitation(invitation);
                                            listBean.setScheme(scheme);
                                            handler.obtainMessage(1, listBean).sendToTarget();
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }).start();
            }
        }else {
            Logger.d("log for abc ==>", "app launch with intent");
            final Uri uri = intent.getData();
            // A data URI that no installed activity can open is ignored, and the callback is not
            // invoked.
            if (canHandleUri(uri)) {
                // A direct link click is not treated as a server match, so the open is reported;
                // the empty from and invitation values make handleSchemeUrl read them from the
                // URI.
                boolean isFromClick = false;
                handleSchemeUrl(context, uri.toString(), isFromClick, "", "");
            }
        }
    }

    public boolean canHandleUri(Uri uri) {
        Intent schemeIntent = new Intent(Intent.ACTION_VIEW, uri);
        final PackageManager packageManager = context.getPackageManager();
        // Flags 0 include every matching activity, not only default ones, so any resolvable
        // activity makes the URI count as handled.
        List<ResolveInfo> list = packageManager.queryIntentActivities(schemeIntent, 0);
        return !list.isEmpty();
    }

    public void reportDeepLinkUser(final Context context, final String token, final String uid, final String scheme, final String from) {
        // Nothing is sent unless token, scheme and uid are all non-empty.
        if (TextUtils.isEmpty(token) || TextUtils.isEmpty(scheme) || TextUtils.isEmpty(uid)) {
            return;
        }
        // Fire-and-forget on a new thread; the response is only logged, and failures are not
        // surfaced to the caller.
        new Thread(new Runnable() {
            @Override
            public void run() {
                HashMap<String, String> params = new HashMap<>();
                params.put("share_user", uid);
                params.put("token", token + "");
                params.put("scheme", scheme);
                String key = SdkApi.getInstance().getAppKey();
                params.put("key", key);
                String userName = Prefs.getString(context, "uid", "");
                String mobile = Prefs.getString(context, "mobile", "");
                params.put("username", userName);
                params.put("mobile", mobile);
                params.put("from", from);
                HttpClient client = new HttpClient(context);
                String response = client.post(ApiUrls.baseUrl + ApiUrls.SET_DEEP_LINK_USER, client.buildQuery(params, true));
                Logger.d("setDeepLinkUser result", response);
            }
        }).start();
    }

    /**
     * @param skipReport 是否跳过深度链接上报
     */
    private void handleSchemeUrl(Context context, String url, boolean skipReport, String frompath, String invitations) {
        // An empty url produces neither a callback nor a report.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        String userName = url;
        try {
            // The decoded form is used only for logging and for the scheme that is reported.
            // Parsing below uses the raw url, and if decoding fails userName keeps the raw url.
            userName = URLDecoder.decode(url, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        Logger.d("url scheme== >", userName);
        try {
            // A URISyntaxException skips everything below, including the callback.
            Intent schemeIntent = Intent.parseUri(url, 0);
            Uri schemeUrl = schemeIntent.getData();
            String uid = schemeUrl.getQueryParameter("uid");
            String custome = schemeUrl.getQueryParameter("custome");
            String token = schemeUrl.getQueryParameter("token");
            String invitation = "";
            // An invitation passed in wins; otherwise the URI's own value is used, and if that is
            // missing but a token exists it becomes "1". With neither, it stays empty or null.
            if (TextUtils.isEmpty(invitations)) {
                invitation = schemeUrl.getQueryParameter("invitation");
                //没有邀请类型但有token时，默认为1
                if (TextUtils.isEmpty(invitation)) {
                    if (!TextUtils.isEmpty(token)) {
                        invitation = "1";
                    }
                }
            } else {
                invitation = invitations;
            }
            // The same precedence applies to from: a non-empty caller value wins over the query
            // parameter.
            String fromValue = TextUtils.isEmpty(frompath) ? schemeUrl.getQueryParameter("from") : frompath;
            HzSDKAppLinksBean listBean = new HzSDKAppLinksBean();
            listBean.setUid(uid);
            listBean.setToken(token);
            listBean.setInvitation(invitation);
            // The bean carries the raw url, not the decoded one.
            listBean.setScheme(url);
            // custome must be a JSON object; each value is stored through getString, which turns
            // numbers and booleans into their text form. Malformed JSON only drops the custom map,
            // and the bean is still delivered.
            if (!TextUtils.isEmpty(custome)) {
                try {
                    JSONObject customeJson = new JSONObject(custome);
                    Iterator<String> customeNames = customeJson.keys();
                    HashMap<String, String> customeMap = new HashMap<String, String>();
                    while (customeNames.hasNext()) {
                        String customeName = customeNames.next();
                        customeMap.put(customeName, customeJson.getString(customeName));
                    }
                    listBean.setCustome(customeMap);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            // The callback is queued before the report and stats, and it is sent whether or not
            // the open is reported.
            handler.obtainMessage(1, listBean).sendToTarget();
            String scheme = userName;
            if (scheme.contains("&token")) {
                try {
                    scheme = scheme.substring(0, scheme.lastIndexOf("&token"));
                } catch (Exception e) {
                }
            }
            if (!skipReport) {
                reportDeepLinkUser(context, listBean.getToken(), listBean.getUid(), scheme, fromValue);
            }
            // Recorded for both click and server-matched opens, with the token from the URI query.
            StatsRecorder.getInstance(context).record("url_open_app", scheme, token);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }

    }
}
