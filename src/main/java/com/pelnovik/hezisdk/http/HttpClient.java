/*
 * Builds and sends the SDK's server requests. The constructor loads or creates the process-wide
 * device id. fields merges the caller's fields with device_id and sdk_version, and buildParams or
 * buildQuery turns them into a body. post sends the body over one shared OkHttpClient, picking
 * JSON or form by its first character. The request methods at the bottom combine these steps for
 * the trigger, banner and share-link paths, and every failure comes back as null.
 */
package com.pelnovik.hezisdk.http;

import android.content.Context;
import android.text.TextUtils;

import com.le.a.config.AppConfig;
import com.pelnovik.hezisdk.SdkApi;
import com.pelnovik.hezisdk.bean.HzSdkBean;
import com.pelnovik.hezisdk.utils.ApiUrls;
import com.pelnovik.hezisdk.utils.Logger;
import com.pelnovik.hezisdk.utils.Prefs;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The SDK's requests to its server (ApiUrls.baseUrl + a path): blocking OkHttp POSTs that callers run
 * off the main thread. The server answers JSON {"error":0, "content":...}; the answer is handed back
 * as text for the caller to read, or null when the request fails.
 */
public class HttpClient {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final MediaType FORM = MediaType.parse("application/x-www-form-urlencoded");

    /**
     * Static, so all instances share one connection pool; it allows 10 seconds to connect and 15
     * seconds for each read.
     */
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build();

    /** This install's id, made once and kept in the SDK's prefs; sent as device_id. */
    public static String deviceId;

    public HttpClient(Context context) {
        // The first instance built with a non-null context fixes deviceId for the process; with
        // only null contexts it stays null, and fields sends it as the empty string.
        if (deviceId == null && context != null) {
            String id = Prefs.getString(context, "device_id", "");
            if (TextUtils.isEmpty(id)) {
                // A random UUID, so it persists in Prefs across launches but is regenerated after
                // the app's data is cleared.
                id = UUID.randomUUID().toString();
                Prefs.putString(context, "device_id", id);
            }
            deviceId = id;
        }
    }

    /** The base URL for requests: the one the host set, else the app's API host (AppConfig.api). */
    public static String getBaseUrl(String baseUrl) {
        return resolveUrl(baseUrl);
    }

    /** An empty URL becomes AppConfig.api; the result ends with the "/" that ApiUrls' paths expect. */
    public static String resolveUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            url = AppConfig.api;
        }
        if (TextUtils.isEmpty(url) || url.endsWith("/")) {
            return url;
        }
        return url + "/";
    }

    /**
     * POSTs the body (JSON when it starts with "{", else a form; null sends an empty form) and
     * returns the answer's text, or null on a failed request or a non-2xx answer.
     */
    public String post(String url, String body) {
        // buildParams output always starts with "{", so it goes out as JSON, while buildQuery
        // output goes out as a form; a form body that started with "{" would also be sent as JSON.
        MediaType type = body != null && body.startsWith("{") ? JSON : FORM;
        RequestBody requestBody = RequestBody.create(type, body == null ? "" : body);
        // execute blocks this thread, and try-with-resources closes the response; an invalid URL
        // throws inside the try, so it also yields null.
        try (Response response = client.newCall(new Request.Builder().url(url).post(requestBody).build()).execute()) {
            if (response.isSuccessful() && response.body() != null) {
                return response.body().string();
            }
            // A non-2xx answer and a network failure both end in null, so callers cannot tell them
            // apart.
            Logger.log("HdhzSDK http", url + " answered " + response.code());
        } catch (Exception e) {
            Logger.log("HdhzSDK http", url + " " + e);
        }
        return null;
    }

    /** A JSON body of the fields; with common, device_id and sdk_version are added. */
    public String buildParams(Map<String, String> params, boolean common) {
        return new JSONObject(fields(params, common)).toString();
    }

    /** A form body (k=v&k2=v2, URL-encoded) of the fields; with common, as buildParams. */
    public String buildQuery(Map<String, String> params, boolean common) {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> e : fields(params, common).entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                // Form encoding turns a space into "+" and & into %26, so {"a b":"c&d"} gives
                // a+b=c%26d.
                sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(e.getValue(), "UTF-8"));
            }
        } catch (java.io.UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    private Map<String, String> fields(Map<String, String> params, boolean common) {
        // A new map, so the caller's map is never changed; null values become the empty string.
        Map<String, String> all = new HashMap<>();
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                all.put(e.getKey(), e.getValue() == null ? "" : e.getValue());
            }
        }
        if (common) {
            // Put after the caller's fields, so these two override any device_id or sdk_version
            // the caller passed.
            all.put("device_id", deviceId == null ? "" : deviceId);
            all.put("sdk_version", SdkApi.getInstance().getVersion());
        }
        return all;
    }

    /** The bean's user and event code, as every event request sends them. */
    private HashMap<String, String> eventParams(String appKey, HzSdkBean bean) {
        HashMap<String, String> params = new HashMap<>();
        params.put("key", appKey);
        params.put("code", bean.getBaseUrl());
        params.put("username", bean.getChannel());
        params.put("mobile", bean.getSourceTag());
        params.put("uid", bean.getUid());
        return params;
    }

    /** The banner images of the bean's event: {"error":0, "content":reason, "images":[...]}. */
    public String requestBanner(String appKey, HzSdkBean bean) {
        // Unlike request(bean), this takes the app key from the caller rather than from SdkApi.
        return post(ApiUrls.baseUrl + ApiUrls.bannerPath, buildParams(eventParams(appKey, bean), true));
    }

    /** The display rule of the bean's event (TriggerRule.fromJson reads the answer). */
    public String request(HzSdkBean bean) {
        return post(ApiUrls.baseUrl + ApiUrls.triggerPath,
                buildParams(eventParams(SdkApi.getInstance().getAppKey(), bean), true));
    }

    /** A share link for the fields (SdkApi.buildUrl); the answer is handed back whole. */
    public String request(HashMap<String, String> params) {
        HashMap<String, String> all = new HashMap<>(params);
        // Put last, so SdkApi's app key replaces any key field in params; the copy leaves the
        // caller's map untouched.
        all.put("key", SdkApi.getInstance().getAppKey());
        return post(ApiUrls.baseUrl + ApiUrls.shareUrlPath, buildParams(all, true));
    }
}
