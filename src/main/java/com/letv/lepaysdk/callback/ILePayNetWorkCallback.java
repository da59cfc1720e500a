/*
 * Callback receiving a request's state, its request type, the raw content string and JSON
 * parameters.
 */
package com.letv.lepaysdk.callback;

import org.json.JSONObject;

/**
 * @ Description:网络请求结果的回调接口
 * @ param: content 回调的结果字符串,
 * @ param: network 为请求类型
 */
public interface ILePayNetWorkCallback {
    void callBackResult( int state, int network, String content, JSONObject params);
}
