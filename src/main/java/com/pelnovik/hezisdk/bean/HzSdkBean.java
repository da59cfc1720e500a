/*
 * Holds SDK configuration and user state as a mutable set of flags, numeric limits, string
 * identifiers, a listener, an H5.UrlHandler and a string map. Nothing here validates or derives
 * values: every setter stores its argument as given, and every getter returns the stored
 * reference. Callers that read the extras map therefore share one instance with the bean, and any
 * change they make to it is seen by later readers.
 */
package com.pelnovik.hezisdk.bean;

import com.pelnovik.hezisdk.callbacks.SdkListener;
import com.pelnovik.hezisdk.web.H5;

import java.util.HashMap;

public class HzSdkBean {

    /**
     * The booleans default to false until set, so a fresh bean is disabled, not in debug mode and
     * does not auto-launch.
     */
    private boolean enabled;
    private boolean debugMode;
    private boolean autoLaunch;
    /**
     * Timeouts and retry counts default to 0 and accept any int, including negatives, because the
     * setters do no range checks; whatever reads them decides the unit and how to treat 0.
     */
    private int connectTimeout;
    private int readTimeout;
    private int retryTimes;
    private int maxRetry;

    public int getMaxRetry() {
        return maxRetry;
    }

    public void setMaxRetry(int maxRetry) {
        this.maxRetry = maxRetry;
    }

    /**
     * Both start null and stay null until their setters run, so code that invokes them must check
     * for null first.
     */
    private SdkListener listener;
    private H5.UrlHandler urlHandler;

    public H5.UrlHandler getUrlHandler() {
        return urlHandler;
    }

    public void setUrlHandler(H5.UrlHandler urlHandler) {
        this.urlHandler = urlHandler;
    }
    /**
     * Unlike the string fields, extras starts null, and setExtras keeps the caller's own map
     * rather than a copy, so later edits to that map show through getExtras.
     */
    private HashMap<String, String> extras;

    public HashMap<String, String> getExtras() {
        return extras;
    }

    public void setExtras(HashMap<String, String> extras) {
        this.extras = extras;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isDebugMode() {
        return debugMode;
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    public boolean isAutoLaunch() {
        return autoLaunch;
    }

    public void setAutoLaunch(boolean autoLaunch) {
        this.autoLaunch = autoLaunch;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    public void setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }

    public int getRetryTimes() {
        return retryTimes;
    }

    public void setRetryTimes(int retryTimes) {
        this.retryTimes = retryTimes;
    }

    public SdkListener getListener() {
        return listener;
    }

    public void setListener(SdkListener listener) {
        this.listener = listener;
    }

    /**
     * The string fields start as empty strings, so their getters return "" rather than null unless
     * a setter is explicitly passed null.
     */
    private String appId = "";
    private String baseUrl = "";
    private String channel = "";
    private String sourceTag = "";
    private String token = "";
    private String uid = "";
    private String scheme = "";
    private String invitation = "";
    private String packageName = "";
    private String extra = "";
    private String version = "";

    public String getExtraValue() {
        return version;
    }

    public void setExtraValue(String version) {
        this.version = version;
    }

    public String getInvitation() {
        return invitation;
    }

    public void setInvitation(String invitation) {
        this.invitation = invitation;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getSourceTag() {
        return sourceTag;
    }

    public void setSourceTag(String sourceTag) {
        this.sourceTag = sourceTag;
    }

    public String getScheme() {
        return scheme;
    }

    public void setScheme(String scheme) {
        this.scheme = scheme;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
