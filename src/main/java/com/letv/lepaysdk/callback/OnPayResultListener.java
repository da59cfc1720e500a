/*
 * Callback with one method, loop, taking a type, an ispush string and a result URL.
 */
package com.letv.lepaysdk.callback;

public interface OnPayResultListener {
    void loop(String type, String ispush, String resultUrl);
}
