/*
 * Central singleton that keeps the SDK's application context, screen size and display settings,
 * and turns SDK calls into HTTP requests, cached responses and screens. init stores the
 * application context, measures the screen if it is not yet known, resolves the base API URL and
 * starts a background config sync. syncAppConfig, configPush and postRequest use that stored
 * context, so init must run first: syncAppConfig throws without it and configPush returns without
 * doing anything. Popup, banner and activity-open calls first copy the caller's bean into public
 * static offsets, sizes and user fields through applySettings. Banner responses are stored in
 * preferences as Base64 under a hashed key, and getCachedResponse reads them back.
 */
package com.pelnovik.hezisdk.core;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.pelnovik.hezisdk.SdkApi;
import com.pelnovik.hezisdk.bean.BannerItem;
import com.pelnovik.hezisdk.bean.HzSdkBean;
import com.pelnovik.hezisdk.floatview.TriggerRule;
import com.pelnovik.hezisdk.utils.ApiUrls;
import com.pelnovik.hezisdk.utils.DeviceUtils2;
import com.pelnovik.hezisdk.utils.Logger;
import com.pelnovik.hezisdk.utils.Prefs;
import com.pelnovik.hezisdk.web.H5;
import com.pelnovik.hezisdk.http.HttpClient;
import com.pelnovik.hezisdk.cache.CacheStore;
import com.pelnovik.hezisdk.push.PushChannel;
import com.pelnovik.hezisdk.stats.report.StatsRecorder;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkCore {

    public static SdkCore instance;
    private Context appContext;
    /**
     * Recomputed on every openPopup from the activity's window flags, then passed to the popup
     * controller.
     */
    public static boolean isFullScreen;

    /**
     * These start at zero, and applySettings replaces them only with non-zero values, so each
     * keeps the last non-zero value any bean supplied.
     */
    public static int offsetX=0;
    public static int offsetY=0;
    public static int width=0;
    public static int height=0;

    /**
     * Overwritten on every applySettings call from the bean's channel and source tag, so either
     * may become null.
     */
    public static String userName="";
    public static String userMobile="";


    /**
     * The constructor is private, so this is how other classes get the object; it creates one only
     * while the static field is still null.
     */
    public static SdkCore getInstance() {
        if (SdkCore.instance == null) {
            synchronized (SdkCore.class) {
                SdkCore.instance = new SdkCore();
            }
        }
        return SdkCore.instance;
    }

    private SdkCore() {
    }

    /**
     * Stores the application context rather than the argument, so a passed activity is not kept.
     * The screen is measured only while screenWidth is zero, and the base URL is resolved before
     * the config sync thread starts.
     */
    public void init(Context appContext){
        this.appContext = appContext.getApplicationContext();
        if(this.screenWidth == 0){
            initScreenSize(this.appContext);
        }
        refreshApiUrls();
        syncAppConfig();
    }

    /**
     * Reacts only to the share-click action and logs the title from the attached bundle when there
     * is one.
     */
    private BroadcastReceiver shareReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("hzsdk_shareclick_broadcast")) {
                Bundle SBundle = intent.getBundleExtra("hzShareBundle");
                if (SBundle != null) {
                    Log.e("title==>", SBundle.getString("title"));
                }
            }
        }
    };

    /**
     * Last push ID the server accepted. configPush skips a request for the same ID, and the field
     * is written from configPush's worker thread.
     */
    String lastPushId = null;


    /**
     * Screen size in pixels. Zero means not yet measured, which is what getScreenWidth and
     * getScreenHeight check before measuring.
     */
    private int screenWidth;
    private int screenHeight;

    /**
     * Prefers the real display size from getRealSize on API 17 and later. For example, a 1080 x
     * 2340 result in outPoint is kept as is. Any exception is printed and leaves the earlier
     * values in place.
     */
    public void initScreenSize(Context context) {
        if (context == null) {
            return;
        }
        try{
            WindowManager windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
            Display display = windowManager.getDefaultDisplay();
            Point outPoint = new Point();
            if (display != null) {
                if (Build.VERSION.SDK_INT >= 17) {
                    display.getRealSize(outPoint);
                }
            }else{
                DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
                if(displayMetrics != null){
                    screenWidth = displayMetrics.widthPixels;
                    screenHeight = displayMetrics.heightPixels;
                }
            }

            // outPoint.x is still zero unless getRealSize ran, for example below API 17, and then
            // the default display's metrics supply the size instead.
            if(outPoint.x > 0) {
                screenWidth = outPoint.x;
                screenHeight = outPoint.y;
            } else {
                DisplayMetrics dm = new DisplayMetrics();
                windowManager.getDefaultDisplay().getMetrics(dm);
                screenWidth = dm.widthPixels;
                screenHeight = dm.heightPixels;
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Measures lazily with the given context. The result can still be 0 if the context is null or
     * measurement throws.
     */
    public int getScreenWidth(Context _context) {
        if(screenWidth == 0){
            initScreenSize(_context);
        }
        return screenWidth;
    }

    public int getScreenHeight(Context _context) {
        if(screenHeight == 0){
            initScreenSize(_context);
        }
        return screenHeight;
    }


    /**
     * closePopup calls dismiss on the same controller that openPopup used for loadAndShow.
     */
    private TriggerRule popupController = new TriggerRule();

    /**
     * 用户系统点击福利后，是调用本方法，传入一些启动数据
     *
     * @param activity    调用者的容器
     * @param config 启动数据
     * @param parentView 弹窗所在的父视图
     */
    public void openPopup(Activity activity,HzSdkBean config,ViewGroup parentView){

        if (activity == null || activity.isFinishing()) {
            return;
        }

        // The fullscreen check requires all three flags of the combination. Other flags on the
        // window are ignored; if it lacks any of the three, isFullScreen becomes false.
        int fullScreenFlags = WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR;
        if ((activity.getWindow().getAttributes().flags & fullScreenFlags) != fullScreenFlags) {
            isFullScreen=false;
        } else {
            isFullScreen=true;
        }

        // Settings are applied first, so the static offsets, sizes and user fields already hold
        // this config's values when loadAndShow runs.
        applySettings(config);

        if(popupController != null) {
            popupController.loadAndShow(activity,parentView,isFullScreen,config);
        }

    }

    public void closePopup(){
        if(popupController != null){
            popupController.dismiss();
        }
    }

    /**
     * 请求banner
     *
     * @param context
     * @param config
     * @return
     */
    public List<BannerItem> fetchBanners(Context context,HzSdkBean config) {
        // Returns whatever BannerItem.parseList makes of the raw response, including an empty or
        // error response.
        String responseStr = fetchBannerData(context,config);
        return BannerItem.parseList(responseStr);
    }

    /**
     * Runs on the calling thread and returns the raw response string after caching it.
     */
    public String fetchBannerData(Context context,HzSdkBean config) {
        applySettings(config);
        HttpClient httpClient = new HttpClient(context);
        String responseStr = httpClient.requestBanner(SdkApi.getInstance().getAppKey(), config);
        // Only responses containing "images" or "error" are cached. An empty or unrelated response
        // keeps the earlier cached copy, while an error reply replaces it.
        if (!TextUtils.isEmpty(responseStr) && (responseStr.contains("images") || responseStr.contains("error"))) {
            try {
                // The key is the decimal form of an int hashCode, so it can be negative, for
                // example "-12345". getCachedResponse finds this entry only when its code equals
                // the bean's extra value used here.
                String cacheKey = "" + (SdkApi.getInstance().getAppKey() + config.getExtraValue()).hashCode();
                byte[] resultB = Base64.encode(responseStr.getBytes(), Base64.DEFAULT);
                Prefs.putString(context, cacheKey, new String(resultB));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return responseStr;
    }

    /**
     * Reverses the caching in fetchBannerData, using the same key formula with code in place of
     * the extra value. It returns null when nothing is stored, the stored value is empty, or
     * decoding throws.
     */
    public String getCachedResponse(Context context,String code){
        String cacheKey="";
        String cacheValue = null;
        try {
            cacheKey = "" + (SdkApi.getInstance().getAppKey() + code).hashCode();
            cacheValue = Prefs.getString(context, cacheKey, null);
            if (!TextUtils.isEmpty(cacheValue)) {
                byte[] resultB = Base64.decode(cacheValue.getBytes(), Base64.DEFAULT);
                return new String(resultB);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private void applySettings(HzSdkBean config){
        // A zero in config means "keep the current value", so offsets and sizes from an earlier
        // call persist in these statics. The user name and mobile, by contrast, are always
        // overwritten, even with null. The bean keeps these four under its timeout and retry
        // names (as openFromPayload in SdkApi reads them), the user name as channel and the
        // mobile as sourceTag.
        if(config.getConnectTimeout()!=0){
            offsetX = config.getConnectTimeout();
        }
        if(config.getRetryTimes()!=0){
            offsetY = config.getRetryTimes();
        }
        if(config.getReadTimeout()!=0){
            width = config.getReadTimeout();
        }
        if(config.getMaxRetry()!=0){
            height = config.getMaxRetry();
        }

        userName=config.getChannel();
        userMobile=config.getSourceTag();

    }

    /**
     * Sends the map with a new HttpClient on the calling thread and returns its response.
     */
    public String postParams(Context context,HashMap<String ,String>params){
        return new HttpClient(context).request(params);
    }

    /**
     * 分享上报助力
     *
     * @param context
     * @param shareUrl
     * @param shareScheme
     */
    public void reportShare(final Context context, final String shareUrl, String shareScheme) {
        // With an empty shareUrl nothing is posted, broadcast or recorded, even if shareScheme is
        // set.
        if (TextUtils.isEmpty(shareUrl)) {
            return;
        }

        // The post runs on its own thread. Its result is delivered only as a broadcast, and the
        // scheme handling below does not wait for it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpClient httpClient = new HttpClient(context);
                String response = httpClient.post(shareUrl, null);
                //发送助力数据广播
                if (!TextUtils.isEmpty(response)) {
                    context.sendBroadcast(new Intent("com.huodonghezi.com_updatePrizeCount").putExtra("data", response));
                }
            }
        }).start();

        //自定义url分享
        if (!TextUtils.isEmpty(shareScheme)) {
            String path = null;
            try {
                path = new URL(shareScheme).getPath();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            String code = null;
            if (!TextUtils.isEmpty(path) && path.contains("/activities/attend/")) {
                // Takes the last path segment. For example, "/activities/attend/abc" gives code
                // "abc".
                code = path.substring(path.lastIndexOf("/") + 1, path.length());
            }
            if (!TextUtils.isEmpty(code) && shareScheme.contains("&scheme=")) {
                // Example: for "...&scheme=xyz", lastIndexOf finds the '&' and +1 starts at
                // "scheme=xyz". Dropping 7 characters, the length of "scheme=", then leaves "xyz".
                // Only the last "&scheme=" is used.
                String scheme = shareScheme.substring(shareScheme.lastIndexOf("&scheme=") + 1, shareScheme.length());
                scheme = scheme.substring(7, scheme.length());
                StatsRecorder.getInstance(context).record("url_share", scheme, code);//统计上报分享次
            }
        }
    }

    /**
     * Posts only the app key to the banner list path. Unlike fetchBannerData, it caches nothing
     * and applies no bean settings.
     */
    public String getBannerList(Context context) {
        HttpClient httpClient = new HttpClient(context);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("key", SdkApi.getInstance().getAppKey());
        String responseString = httpClient.post(ApiUrls.baseUrl + ApiUrls.bannerListPath, httpClient.buildParams(params, true));
        Logger.log("getBannerList", responseString);
        return responseString;
    }

    /**
     * Uses the application context stored by init. url is a path that is appended to the current
     * base URL.
     */
    public String postRequest(String url, HashMap<String, String> params, boolean isCache){
        HttpClient httpClient = new HttpClient(this.appContext);
        return httpClient.post(ApiUrls.baseUrl + url, httpClient.buildParams(params, isCache));
    }

    /**
     * 携带用户信息获取活动链接并打开
     *
     * @param context
     * @param config
     */
    public void openActivity(Context context, HzSdkBean config) {
        // applySettings runs on the caller's thread before the task starts, so the statics change
        // even if the token request later fails.
        applySettings(config);
        new OpenTokenTask(context).execute(new HzSdkBean[]{config});
    }

    /**
     * Fetches the activity URL in the background. Then, on the main thread, it hands the URL to
     * the bean's handler or opens it in H5.
     */
    private class OpenTokenTask extends AsyncTask<Object, Object, String> {
        private Context context;
        private HttpClient http;

        private HzSdkBean config;

        OpenTokenTask(Context context) {
            this.context = context;
            http = new HttpClient(this.context);
        }

        @Override
        protected String doInBackground(Object... params) {
            // execute passes the HzSdkBean[] itself as the varargs array, so this cast holds.
            return requestToken((HzSdkBean[]) params);
        }

        protected String requestToken(HzSdkBean... params) {
            // Kept in a field so that handleTokenResult can later read the invitation and URL
            // handler.
            config = params[0];
            HashMap<String, String> getTokenParam = new HashMap<>();
            // The bean has no sex, province or city, so those optional fields are never sent.
            getTokenParam.put("username", config.getChannel());
            getTokenParam.put("mobile", config.getSourceTag());
            getTokenParam.put("token", config.getToken());
            getTokenParam.put("key", SdkApi.getInstance().getAppKey());
            getTokenParam.put("equipment", "android");
            return http.post(ApiUrls.baseUrl + ApiUrls.tokenPath, http.buildParams(getTokenParam, true));
        }

        @Override
        protected void onPostExecute(String s) {
            handleTokenResult(s);
        }

        protected void handleTokenResult(String s) {
            super.onPostExecute(s);
            Logger.log("openActiivtyWith token result==>", s + "");
            if (!TextUtils.isEmpty(s)) {
                try {
                    JSONObject json = new JSONObject(s);
                    // A missing error field reads as -1, so only an explicit 0 with non-empty
                    // content opens anything.
                    int error = json.optInt("error", -1);
                    String content = json.optString("content");
                    if (error == 0 && !TextUtils.isEmpty(content)) {
                        if (config != null && !TextUtils.isEmpty(config.getInvitation())) {
                            content += "&invitation=" + config.getInvitation();
                        }
                        Intent intent = new Intent(context, H5.class);
                        // The handler is stored in a static on H5. When a handler is set and
                        // onOpenUrl returns false, the method stops and nothing opens; a true
                        // return goes on to start H5.
                        H5.urlHandler = config.getUrlHandler();
                        if(H5.urlHandler!=null){
                            if(!H5.urlHandler.onOpenUrl(context, content)){
                                return;
                            }
                        }
                        if (!StatsRecorder.pushHandled.get()) {
                            intent.putExtra("hzsdk_push_index", DeviceUtils2.getPushIndex(context));//配合推送自动弹窗统计
                        }
                        intent.putExtra("url", content);
                        // NEW_TASK lets this start from a non-activity context. CLEAR_TOP reuses
                        // an H5 already in the task by clearing the activities above it.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }

        }

    }

    /**
     * 配置推送ID
     */
    public void configPush(final String pushId, final int type) {
        if (appContext == null || TextUtils.isEmpty(pushId)) {
            return;
        }
        // lastPushId is set only after a success, so an ID whose request failed or is still
        // running can be sent again.
        if (!TextUtils.isEmpty(lastPushId) && lastPushId.equals(pushId)) {
            return;
        }
        new Thread(new Runnable() {

            @Override
            public void run() {
                HttpClient http = new HttpClient(appContext);
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("key", SdkApi.getInstance().getAppKey());
                params.put("device_id", HttpClient.deviceId + "");
                String gtDeviceId = "";
                String jgDeviceId = "";
                String acDeviceId =  "";
                // Only the field matching type gets pushId and the others are sent empty; an
                // unmatched type sends all three empty.
                if (PushChannel.JPush.getType() == type) {
                    jgDeviceId = pushId;
                } else if (PushChannel.GeTui.getType() == type) {
                    gtDeviceId = pushId;
                } else if (PushChannel.LeanCloud.getType() == type) {
                    acDeviceId = pushId;
                }
                params.put("jg_device_id", jgDeviceId);
                params.put("lean_cloud_id", acDeviceId);
                params.put("gt_device_id", gtDeviceId);
                final String response = http.post(ApiUrls.baseUrl + ApiUrls.pushIdPath, http.buildParams(params, true));
                if (!TextUtils.isEmpty(response)) {
                    // Success is matched as a substring, so the response must contain exactly
                    // "\"error\":0", with no space.
                    if (response.contains("\"error\":0")) {
                        Logger.log("configPushId==>", "success");
                        lastPushId = pushId;
                    }
                }
            }
        }).start();
    }

    /**
     * 同步APP配置
     *
     */
    public void syncAppConfig() {
        if (appContext == null) {
            throw new IllegalArgumentException("活动盒子没有初始化");
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(SdkApi.getInstance().getAppKey())) {
                    // When no row matches the current app key, the APP_CONFIG table is cleared
                    // before the current config is saved. When a row exists, nothing is written,
                    // even if SdkApi.appConfig has since changed.
                    if (CacheStore.getInstance(appContext).query("appKey", SdkApi.getInstance().getAppKey()) == null) {//没缓存时初始化
                        CacheStore.getInstance(appContext).clearTable("APP_CONFIG");
                        CacheStore.getInstance(appContext).saveConfig(SdkApi.getInstance().getAppKey(), SdkApi.appConfig, "", "");
                    }
                }
            }
        }).start();
    }

    public void refreshApiUrls(){
        // Replaces the base URL with what HttpClient.resolveUrl returns for it. The token, push,
        // banner-list and postRequest calls all append their paths to this value.
        ApiUrls.baseUrl = HttpClient.resolveUrl(ApiUrls.baseUrl);
    }

}
