/*
 * Describes one host request as plain getters, plus the two answer callbacks that RequestSender
 * invokes.
 */
package com.pelnovik.hezisdk.callbacks;

import java.util.Map;

/**
 * A request a host sends through SdkApi.sendRequest: the path under the SDK's base URL, the fields
 * of its JSON body (get), and where the answer goes. Both answers arrive on the main thread.
 */
public interface RequestParams {

    String getPath();

    /**
     * RequestSender turns this map into the JSON body, adding device_id and sdk_version and
     * turning null values into the empty string.
     */
    Map<String, String> get();

    /** The answer's content, when it came as {"error":0, "content":...}. */
    void onSuccess(String content);

    /** Any other answer as text, or null when the server was not reached. */
    void onError(String message);
}
