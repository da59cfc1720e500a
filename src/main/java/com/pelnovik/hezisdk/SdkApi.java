/*
 * Exposes the SDK through one singleton whose chained setters write static settings such as
 * logging, base URL, channel, x5Enabled and autoLaunch, which the rest of the SDK reads. Setters
 * must run before init or initSdk, which read x5Enabled and resolve the app key before starting
 * SdkCore. The start method then runs SdkInitializer and, when autoLaunch is set, DeepLinkHandler.
 * Push notification entry points report a click to StatsRecorder and then open a page described by
 * a JSON payload. Most other methods forward directly to SdkCore or StatsRecorder, and those that
 * use appContext need an init call to have stored it first.
 */
package com.pelnovik.hezisdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.pelnovik.hezisdk.web.H5;
import com.pelnovik.hezisdk.stats.report.StatsRecorder;
import com.pelnovik.hezisdk.utils.ApiUrls;
import com.pelnovik.hezisdk.utils.SdkInitializer;
import com.pelnovik.hezisdk.utils.Logger;
import com.pelnovik.hezisdk.utils.DeviceUtils2;
import com.pelnovik.hezisdk.bean.BannerItem;
import com.pelnovik.hezisdk.bean.HzSdkBean;
import com.pelnovik.hezisdk.callbacks.RequestParams;
import com.pelnovik.hezisdk.core.SdkCore;
import com.pelnovik.hezisdk.deeplink.DeepLinkHandler;
import com.pelnovik.hezisdk.cache.CacheStore;
import com.pelnovik.hezisdk.push.PushChannel;
import com.pelnovik.hezisdk.a.RequestSender;
import com.pelnovik.hezisdk.http.HttpClient;
import com.tencent.smtt.sdk.QbSdk;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkApi {
    public static final String JPUSH_MSG_ID = "cn.jpush.android.MSG_ID";
    public static final String JPUSH_EXTRA = "cn.jpush.android.EXTRA";
    public static final String GETUI_MESSAGE_OPEN = "com.huodonghezi.GeTui.MESSAGE_OPEN";
    public static final String LEANCLOUD_MESSAGE_OPEN = "com.huodonghezi.LeanCloud.MESSAGE_OPEN";
    /**
     * These aliases hold the same strings, so code that matches either name matches the same
     * action.
     */
    public static final String GETUI_MESSAGE_OPEN_ALT = GETUI_MESSAGE_OPEN;
    public static final String LEANCLOUD_MESSAGE_OPEN_ALT = LEANCLOUD_MESSAGE_OPEN;
    public static boolean x5Enabled = false;
    public static boolean autoLaunch = true;
    /**
     * Created eagerly at class load; the private constructor keeps this the only instance.
     */
    private static final SdkApi INSTANCE = new SdkApi();

    private Context appContext;
    private String appKey = "";
    public static String channel;
    /** The host's config that SdkCore saves with the app key; nothing in this app sets it. */
    public static String appConfig = "";

    private SdkApi() {
    }

    public static SdkApi getInstance() {
        return INSTANCE;
    }

    /**
     * 设置是否启用日志
     *
     * @param enabled: true:打开日志；false：关闭日志
     */
    public SdkApi setDebugEnabled(boolean enabled) {
        Logger.debugEnabled = enabled;
        return this;
    }

    /**
     * set base url
     *
     * @param baseUrl: ignored when empty
     * @return SdkApi instance
     */
    public SdkApi setBaseUrl(String baseUrl) {
        if (!TextUtils.isEmpty(baseUrl)) {
            ApiUrls.baseUrl = baseUrl;
        }
        return this;
    }

    public void initCore(Context context) {
        // Only the first context passed in is kept here, whereas initSdk overwrites appContext
        // unconditionally.
        if (appContext == null) {
            appContext = context.getApplicationContext();
        }
        SdkInitializer.getInstance().init(context);
    }

    public SdkApi setAppKey(String key) {
        // A null or empty key leaves the previous value, so getAppKey can still fall back to the
        // manifest or the cache.
        if (!TextUtils.isEmpty(key)) {
            appKey = key;
        }
        return this;
    }

    public String getAppKey() {
        // The lookup order is a key already set, then the manifest, then the cached "appKey"
        // entry; until an init call stores appContext, only the already-set key is returned.
        loadAppKey(appContext);
        return appKey;
    }

    /**
     * @param ch: 渠道标识，为空时忽略
     */
    public void setChannel(String ch) {
        if (!TextUtils.isEmpty(ch)) {
            channel = ch;
        }
    }

    public void init(Context context) {
        initSdk(context, false);
    }

    /**
     * init Hz SDK; only runs in the main process.
     */
    @Deprecated
    public void initSdk(Context context, boolean useX5) {
        // Stored before the process check, so a secondary process that returns early still keeps
        // the application context.
        appContext = context.getApplicationContext();

        // A secondary process, whose name carries a suffix after the package name, fails this
        // comparison, so only the main process continues.
        if (!context.getPackageName()
                .equals(DeviceUtils2.getProcessName(context))) {
            return;
        }
        // If setAppKey, the manifest and the cache all gave nothing, init fails here with
        // NullPointerException.
        if (TextUtils.isEmpty(getAppKey())) {
            throw new NullPointerException("The 'HzSDK init' method did not find appkey");
        }
        // Reads the static flag set through setX5Enabled, so that setter must run before this
        // method.
        if (x5Enabled) {
            try {
                QbSdk.initX5Environment(context, new QbSdk.PreInitCallback() {

                    @Override
                    public void onCoreInitFinished() {
                    }

                    /**
                     * 预初始化结束
                     *
                     * @param isX5 是否使用X5内核
                     */
                    @Override
                    public void onViewInitFinished(boolean isX5) {
                        Logger.log("tentxun tbs init==>", " onViewInitFinished is " + isX5);
                    }
                });
            } catch (NoClassDefFoundError e) {
                // Reached when QbSdk's classes are absent at runtime; init then carries on without
                // it.
                Logger.log("tentxun tbs init error==>", "are you sure had add TBS's library file to your project");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The current base URL, possibly set by setBaseUrl, is passed through
        // HttpClient.getBaseUrl before SdkCore starts.
        ApiUrls.baseUrl = HttpClient.getBaseUrl(ApiUrls.baseUrl);
        SdkCore.getInstance().init(context);
    }

    public void flush(Context context) {
        StatsRecorder.getInstance(context)
                .flush();
    }

    public SdkApi setX5Enabled(Boolean flag) {
        // A null Boolean throws NullPointerException when it is unboxed into the static field.
        x5Enabled = flag;
        return this;
    }

    /**
     * Whether start lets the SDK handle the app's launch by itself (DeepLinkHandler: the share that
     * led to a first launch, the deep links activities are opened with). Off, launches are left to
     * the host, and the SDK's floats and triggers show only for the pages it opens (openPage).
     */
    public SdkApi setAutoLaunch(boolean flag) {
        autoLaunch = flag;
        return this;
    }

    /**
     * Starts the SDK after init: the core is set up once per process (SdkInitializer), then the
     * launch is handled when auto launch is on.
     */
    public void start(Context context) {
        initCore(context);
        if (autoLaunch) {
            new DeepLinkHandler().init(context, null);
        }
    }

    /**
     * Opens the page described by the bean without a container.
     *
     * @param cx:   Activity that opens the page
     * @param data: page request data
     */
    public void openPage(Activity cx, HzSdkBean data) {
        openPage(cx, null, data);
    }

    public void openPage(Activity cx, ViewGroup container, HzSdkBean hzSDKBean) {
        if (hzSDKBean == null) {
            throw new NullPointerException("HzSDKBean is null");
        }
        // A null container is allowed and passed on as is; any other container must be one of the
        // two layouts.
        if (container != null) {
            if (!(container instanceof FrameLayout)
                    && !(container instanceof RelativeLayout)) {
                throw new IllegalArgumentException("ViewGroup must be FrameLayout or RelativeLayout");
            }
        }
        SdkCore.getInstance().openPopup(cx, hzSDKBean, container);
    }

    public void clearCache(HzSdkBean data) {
        SdkCore.getInstance().closePopup();
    }

    public void reportEvent(String id, int channel) {
        // A null or empty id is dropped and never reaches SdkCore.
        if (TextUtils.isEmpty(id)) return;
        SdkCore.getInstance().configPush(id, channel);
    }

    public void reportReceived(String id, int channel) {
        // Uses the stored appContext, so this needs an earlier init call, unlike the notification
        // handlers, which take a context.
        StatsRecorder.getInstance(appContext).reportEvent(id, channel, "received");
    }

    /**
     * @param context
     * @param intent  : 点击通知栏后收到的intent
     * @param bean    : hzSDKBean对象，用于打开推送内容对应的页面
     * @return true 表示已根据推送内容打开页面；false 表示未处理
     */
    public boolean handleNotificationIntent(Context context, Intent intent, HzSdkBean bean) {
        if (context == null) {
            throw new NullPointerException("context is null");
        }
        // A missing intent or action counts as not handled rather than as an error, unlike a
        // missing context.
        if (intent == null) return false;
        String action = intent.getAction();
        if (TextUtils.isEmpty(action)) {
            return false;
        }
        // This branch reads the message id and payload from JPUSH_MSG_ID and JPUSH_EXTRA and
        // reports the click with the type of PushChannel.JPush.
        if (action.equals("cn.jpush.android.intent.NOTIFICATION_OPENED")) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                String msgId = bundle.getString(JPUSH_MSG_ID);
                StatsRecorder.getInstance(context)
                        .reportEvent(msgId, PushChannel.JPush.getType(), "click");
                String payload = bundle.getString(JPUSH_EXTRA);
                return openFromPayload(context, payload, bean);
            }
        } else if (action.equals(GETUI_MESSAGE_OPEN) || action.equals(LEANCLOUD_MESSAGE_OPEN)) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                String eventId = null;
                // The event id sits under a key equal to LEANCLOUD_MESSAGE_OPEN; when that key is
                // absent, the click is reported with a null id.
                if (bundle.containsKey(LEANCLOUD_MESSAGE_OPEN)) {
                    eventId = bundle.getString(LEANCLOUD_MESSAGE_OPEN);
                }
                // Would stay -1 only if neither action matched, which the outer condition rules
                // out.
                int channel = -1;
                if (action.equals(GETUI_MESSAGE_OPEN)) {
                    channel = PushChannel.GeTui.getType();
                } else if (action.equals(LEANCLOUD_MESSAGE_OPEN)) {
                    channel = PushChannel.LeanCloud.getType();
                }
                StatsRecorder.getInstance(context)
                        .reportEvent(eventId, channel, "click");
                // Both actions read their payload from the extra keyed GETUI_MESSAGE_OPEN.
                String payload = bundle.getString(GETUI_MESSAGE_OPEN);
                return openFromPayload(context, payload, bean);
            }
        }
        // Also reached when a matching action carries no extras, in which case nothing is
        // reported.
        return false;
    }

    /**
     * 集成推送后，支持用户点击通知栏的数据上报
     *
     * @param bundle ：通知携带的数据
     */
    public boolean handleNotificationBundle(Context context, Bundle bundle, HzSdkBean hzSDKBean) {
        if (context == null) {
            throw new NullPointerException("context is null");
        }
        // Never reassigned, so clicks from this method are always reported with channel -1.
        int channelType = -1;
        if (bundle != null) {
            String eventId = null;
            if (bundle.containsKey(JPUSH_MSG_ID)) {
                eventId = bundle.getString(JPUSH_MSG_ID);
            }
            // The click is reported before the payload is checked, so it counts even when no page
            // opens.
            StatsRecorder.getInstance(context)
                    .reportEvent(eventId, channelType, "click");
            String payload = bundle.getString(JPUSH_EXTRA);
            return openFromPayload(context, payload, hzSDKBean);
        }
        return false;
    }

    /**
     * Returns true only when an activity was started. A non-empty hzsdk_iscustome_link wins and
     * opens H5 with that URL; otherwise a non-empty hzsdk_activity_token opens through SdkCore,
     * but only if the bean has both a channel and a source tag. For example,
     * {"hzsdk_activity_token":"t1"} with a bean whose channel and source tag are set calls
     * setBaseUrl("t1") and returns true, while the same payload with a null bean returns false.
     * Malformed JSON is printed and yields false.
     */
    private boolean openFromPayload(Context context, String payload, HzSdkBean retire) {
        if (!TextUtils.isEmpty(payload)) {
            try {
                JSONObject object = new JSONObject(payload);
                // optString gives an empty string for a missing key, so absent fields fall through
                // the isEmpty checks instead of throwing.
                String baseUrl = object.optString("hzsdk_activity_token");
                String customLink = object.optString("hzsdk_iscustome_link");
                if (!TextUtils.isEmpty(customLink)) {
                    // Each non-zero bean value overwrites a static in SdkCore, while a zero keeps
                    // the previous static, so values from an earlier push can persist.
                    if (retire != null) {
                        if (retire.getConnectTimeout() != 0) {
                            SdkCore.offsetX = retire.getConnectTimeout();
                        }
                        if (retire.getRetryTimes() != 0) {
                            SdkCore.offsetY = retire.getRetryTimes();
                        }
                        if (retire.getReadTimeout() != 0) {
                            SdkCore.width = retire.getReadTimeout();
                        }
                        if (retire.getMaxRetry() != 0) {
                            SdkCore.height = retire.getMaxRetry();
                        }
                    }
                    Intent intent = new Intent(context, H5.class);
                    // The push index extra is added only while StatsRecorder.enabled is false.
                    if (!StatsRecorder.enabled.get()) {
                        intent.putExtra("hzsdk_push_index", DeviceUtils2.getPushIndex(context));
                    }
                    intent.putExtra("url", customLink);
                    // NEW_TASK is needed because the context may be an application or service
                    // context rather than an Activity; CLEAR_TOP reuses an H5 already in the task
                    // by closing the activities above it.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(intent);
                    return true;
                } else if (!TextUtils.isEmpty(baseUrl)
                        && retire != null && !TextUtils.isEmpty(retire.getChannel()) && !TextUtils.isEmpty(retire.getSourceTag())
                ) {
                    // The bean is changed in place, so the caller's object keeps this token
                    // afterwards.
                    retire.setBaseUrl(baseUrl);
                    SdkCore.getInstance().openActivity(context, retire);
                    return true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public void pauseSession() {
        // Pausing and resuming both only close the current popup.
        SdkCore.getInstance().closePopup();
    }

    public void resumeSession() {
        SdkCore.getInstance().closePopup();
    }

    public List<BannerItem> queryEvents(Context context, HzSdkBean bean) {
        return SdkCore.getInstance().fetchBanners(context, bean);
    }

    public String getPayload(Context context, HzSdkBean hzSDKBean) {
        return SdkCore.getInstance().fetchBannerData(context, hzSDKBean);
    }

    public String getConfigValue(Context context, String key) {
        return SdkCore.getInstance().getCachedResponse(context, key);
    }

    public void sendRequest(Context context, RequestParams params) {
        // A new RequestSender is made for every call, and none is kept.
        new RequestSender().init(context, params);
    }

    public void trackEvent(Context context, HzSdkBean hzSDKBean) {
        if (hzSDKBean == null) {
            throw new NullPointerException("hzSDKBean or event must not null");
        }
        SdkCore.getInstance().openActivity(context, hzSDKBean);
    }

    /**
     * 提供给接入方主动上传点击参数的API
     */
    public void setUserProperty(Context context, String token, String link) {
        SdkCore.getInstance().reportShare(context, token, link);
    }

    /**
     * 获取用户ID
     */
    public String getUserId(Context context) {
        return SdkCore.getInstance().getBannerList(context);
    }

    /**
     * 创建分享链接的URL
     */
    public String buildUrl(String token, HashMap<String, String> optionMap) {
        return SdkCore.getInstance().postRequest(token, optionMap, true);
    }

    private String loadAppKey(Context context) {
        // Without a context, only the in-memory key can be returned.
        if (context == null) return appKey;
        if (TextUtils.isEmpty(appKey)) {
            appKey = DeviceUtils2.getAppKeyFromManifest(context);
        }
        if (TextUtils.isEmpty(appKey)) {
            // The cache is consulted only when neither setAppKey nor the manifest gave a key; a
            // null map leaves the key empty.
            final Map<String, String> params = CacheStore
                    .getInstance(context)
                    .query(null, null);
            if (params != null) {
                appKey = params.get("appKey");
            }
        }
        return appKey;
    }

    /**
     * This method and the three after it use the stored appContext, so each needs an earlier init
     * call.
     */
    public void setUserId(String id) {
        StatsRecorder.getInstance(appContext).setUserId(id);
    }

    public void setDeviceId(String id) {
        StatsRecorder.getInstance(appContext).setDeviceId(id);
    }

    public void clearUser() {
        StatsRecorder.getInstance(appContext).clearUser();
    }

    public void setTracking(boolean isPaused) {
        StatsRecorder.getInstance(appContext).setTracking(isPaused);
    }

    @Deprecated
    public String buildUrl(Context context, HashMap<String, String> optionMap) {
        return SdkCore.getInstance().postParams(context, optionMap);
    }

    @Deprecated
    public void setAppKey2(String key) {
        // Unlike setAppKey, a non-empty key here also re-runs SdkCore.init with the stored
        // appContext.
        if (!TextUtils.isEmpty(key)) {
            appKey = key;
            SdkCore.getInstance().init(appContext);
        }
    }

    public void onAppCreate(Context context) {
    }

    public void onAppDestroy(Context context) {
    }

    public String getVersion() {
        return "2.9.6";
    }
}
