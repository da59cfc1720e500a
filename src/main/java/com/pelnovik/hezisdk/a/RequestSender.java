/*
 * Runs a host request off the main thread. A new Thread builds the JSON body with HttpClient's
 * common fields, blocks on HttpClient.post and reads the envelope. It then posts one callback
 * through a main-looper Handler, so the host hears back on the UI thread.
 */
package com.pelnovik.hezisdk.a;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.pelnovik.hezisdk.callbacks.RequestParams;
import com.pelnovik.hezisdk.http.HttpClient;
import com.pelnovik.hezisdk.utils.ApiUrls;

import org.json.JSONObject;

/**
 * SdkApi.sendRequest: POSTs the request's fields as JSON to baseUrl + its path on a worker thread and
 * hands back the content of {"error":0, "content":...}; any other answer goes to onError.
 */
public class RequestSender {

    public void init(Context context, final RequestParams params) {
        // Null params return at once with no callback at all.
        if (params == null) {
            return;
        }
        final HttpClient http = new HttpClient(context);
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String answer = http.post(ApiUrls.baseUrl + params.getPath(), http.buildParams(params.get(), true));
                String content = null;
                try {
                    JSONObject json = new JSONObject(answer);
                    // A missing error field reads as -1, so only an explicit 0 succeeds; error 0
                    // without content still calls onSuccess, with the empty string that optString
                    // returns.
                    if (json.optInt("error", -1) == 0) {
                        content = json.optString("content");
                    }
                } catch (Exception e) {
                    // not JSON, or no answer: reported below
                }
                final String result = content;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null) {
                            params.onSuccess(result);
                        } else {
                            // answer is null when post failed, so onError then receives null.
                            params.onError(answer);
                        }
                    }
                });
            }
        }).start();
    }
}
