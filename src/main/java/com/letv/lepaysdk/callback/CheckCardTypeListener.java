/*
 * Callback that receives the result of a card type check as one JSON object.
 */
package com.letv.lepaysdk.callback;

import org.json.JSONObject;

public interface CheckCardTypeListener {
    void onCheckResult(JSONObject result);
}
