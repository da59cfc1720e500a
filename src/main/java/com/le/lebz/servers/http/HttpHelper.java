/*
 * Static entry points for each backend call. Each builds an HttpRequestBaseEntity with a numeric
 * request id and fills a fresh map of string parameters. It then hands the request to the shared
 * HttpRequestManager obtained from the context, passing true as the last argument every time. The
 * id picks which request is made and the map carries its inputs; results come back asynchronously
 * through the given IHttpResponseCallback. Two methods share id 8 and differ only in their
 * parameters, and ids 12 and 14 send an empty map.
 */
package com.le.lebz.servers.http;

import android.content.Context;

import com.le.lebz.common.Constants;
import com.le.lebz.servers.entity.HttpRequestBaseEntity;
import com.le.lebz.servers.interfaces.IHttpResponseCallback;
import com.le.lebz.user.UserManager;
import com.le.lebz.util.LogUtils;

import java.util.HashMap;

public class HttpHelper {
	public static void initConfig(Context context, String from, IHttpResponseCallback callback) {
		// The id alone tells this request apart from the others; changing it changes which request
		// is sent.
		HttpRequestBaseEntity request = new HttpRequestBaseEntity(1);
		HashMap<String, String> headerMap = new HashMap<>();
		// The app id from Constants is the only parameter, passed through setRequestParams like
		// every other helper's map.
		headerMap.put("app-id", Constants.APP_ID);
		request.setRequestParams(headerMap);

		HttpRequestManager.getInstance(context).doCommonAsyncHttpRequest(request, callback, true);
	}

	public static void register(Context context, String accessToken, IHttpResponseCallback callback) {
		HttpRequestBaseEntity registerRequest = new HttpRequestBaseEntity(2);
		HashMap<String, String> body = new HashMap<>();
		// The token goes in as given; HashMap accepts null, so a null token is sent as a null
		// value rather than rejected here.
		body.put("access_token", accessToken);
		registerRequest.setRequestParams(body);
		HttpRequestManager.getInstance(context).doCommonAsyncHttpRequest(registerRequest, callback, true);
	}

	/**
	 * 获取商品信息
	 */
	public static void itemInfo(Context context, String ticket, IHttpResponseCallback callback) {
		// Ids 4, 10 and 11 all send their ticket argument under the key "orderId" and differ only
		// in the id.
		HttpRequestBaseEntity itemInfo = new HttpRequestBaseEntity(4);
		HashMap<String, String> body = new HashMap<>();
		body.put("orderId", ticket);
		itemInfo.setRequestParams(body);
		HttpRequestManager.getInstance(context).doCommonAsyncHttpRequest(itemInfo, callback, true);
	}


	/**
	 * 微信下单
	 */
	public static void createWxPayOrder(Context context, String packageId, IHttpResponseCallback callback) {
		// Ids 5 and 6 send identical parameters, payment-type "1" and the package id, so only the
		// id tells these two orders apart.
		HttpRequestBaseEntity httpReq = new HttpRequestBaseEntity(5);
		HashMap<String, String> bodyMap = new HashMap<>();
		bodyMap.put("payment-type", "1");
		bodyMap.put("package-id",packageId);
		httpReq.setRequestParams(bodyMap);
		HttpRequestManager.getInstance(context).doCommonAsyncHttpRequest(httpReq, callback, true);
	}

	/**
	 * 支付宝下单
	 */
	public static void createAliPayOrder(Context context, String packageId, IHttpResponseCallback callback) {
		// Id 6 is also the one id that HttpRequestItem.getRequestUrl prefixes with the common URL
		// rather than the API URL.
		HttpRequestBaseEntity httpReq = new HttpRequestBaseEntity(6);
		HashMap<String, String> bodyMap = new HashMap<>();
		bodyMap.put("payment-type", "1");
		bodyMap.put("package-id", packageId);
		LogUtils.d("create alipay oreder");
		httpReq.setRequestParams(bodyMap);
		HttpRequestManager.getInstance(context).doCommonAsyncHttpRequest(httpReq, callback, true);
	}

	/**
	 * 第三方下单
	 */
	public static void createThirdPartyOrder(Context context, String packageId, IHttpResponseCallback callback) {
		HttpRequestBaseEntity httpReq = new HttpRequestBaseEntity(7);
		HashMap<String, String> bodyMap = new HashMap<>();
		// Third-party orders use payment-type "4" with third-pay-mode "2" and the app model from
		// Constants, the same three values queryThirdPartyPayStatus sends.
		bodyMap.put("payment-type", "4");
		bodyMap.put("third-pay-mode", "2");
		bodyMap.put("le-app-model", Constants.appModel);
		bodyMap.put("package-id", packageId);
		httpReq.setRequestParams(bodyMap);
		HttpRequestManager.getInstance(context).doCommonAsyncHttpRequest(httpReq, callback, true);
	}

	/**
	 * 查询订单支付状态
	 */
	public static void queryPayStatus(Context context, String orderId, IHttpResponseCallback callback) {
		HttpRequestBaseEntity httpReq = new HttpRequestBaseEntity(8);
		HashMap<String, String> bodyMap = new HashMap<>();
		bodyMap.put("payment-type", "1");
		bodyMap.put("order-id", orderId);
		httpReq.setRequestParams(bodyMap);
		HttpRequestManager.getInstance(context).doCommonAsyncHttpRequest(httpReq, callback, true);
	}
	/**
	 * 第三方查询订单支付状态
	 */
	public static void queryThirdPartyPayStatus(Context context, String orderId, IHttpResponseCallback callback) {
		// Shares id 8 with queryPayStatus. Only the parameters differ: payment-type is "4" here
		// and "1" there, and this one adds third-pay-mode and le-app-model.
		HttpRequestBaseEntity httpReq = new HttpRequestBaseEntity(8);
		HashMap<String, String> bodyMap = new HashMap<>();
		bodyMap.put("third-pay-mode", "2");
		bodyMap.put("payment-type", "4");
		bodyMap.put("le-app-model", Constants.appModel);
		bodyMap.put("order-id", orderId);
		httpReq.setRequestParams(bodyMap);
		HttpRequestManager.getInstance(context).doCommonAsyncHttpRequest(httpReq, callback, true);
	}
	/**
	 * 取消未支付订单
	 */
	public static void cancelPayOrder(Context context, String orderId, IHttpResponseCallback callback) {
		// Sends only the order id, with no payment-type, unlike the order and status calls.
		HttpRequestBaseEntity httpReq = new HttpRequestBaseEntity(9);
		HashMap<String, String> bodyMap = new HashMap<>();
		bodyMap.put("order-id", orderId);
		httpReq.setRequestParams(bodyMap);
		HttpRequestManager.getInstance(context).doCommonAsyncHttpRequest(httpReq, callback, true);
	}

	/**
	 * 缓存请求
	 */
	public static void cache(Context context, String ticket, IHttpResponseCallback callback) {
		HttpRequestBaseEntity cacheReq = new HttpRequestBaseEntity(10);
		HashMap<String, String> bodyMap = new HashMap<>();
		bodyMap.put("orderId", ticket);
		cacheReq.setRequestParams(bodyMap);
		HttpRequestManager.getInstance(context).doCommonAsyncHttpRequest(cacheReq, callback, true);
	}

	/**
	 * 检查更新
	 */
	public static void checkUpdate(Context context, String ticket, IHttpResponseCallback callback) {
		HttpRequestBaseEntity updateRequest = new HttpRequestBaseEntity(11);
		HashMap<String, String> bodyMap = new HashMap<>();
		bodyMap.put("orderId", ticket);
		updateRequest.setRequestParams(bodyMap);
		HttpRequestManager.getInstance(context).doCommonAsyncHttpRequest(updateRequest, callback, true);
	}

	/**
	 * 退出登录
	 */
	public static void logout(Context context, IHttpResponseCallback callback) {
		HttpRequestBaseEntity logoutRequest = new HttpRequestBaseEntity(13);
		HashMap<String, String> bodyMap = new HashMap<>();
		// The ticket is read from UserManager at call time rather than passed in, so it is
		// whatever user is stored when logout runs.
		bodyMap.put("ticket", UserManager.getUserManager(context).getTicket());
		logoutRequest.setRequestParams(bodyMap);
		HttpRequestManager.getInstance(context).doCommonAsyncHttpRequest(logoutRequest, callback, true);
	}

	/**
	 * 获取access_token
	 */
	public static void getAccessToken(Context context, IHttpResponseCallback callback) {
		HttpRequestBaseEntity request = new HttpRequestBaseEntity(12);
		// An empty, non-null map is set because this token request has no parameters of its own;
		// refreshAccessToken does the same with id 14.
		request.setRequestParams(new HashMap<String, String>());
		HttpRequestManager.getInstance(context).doCommonAsyncHttpRequest(request, callback, true);
	}

	/**
	 * 刷新access_token
	 */
	public static void refreshAccessToken(Context context, IHttpResponseCallback callback) {
		HttpRequestBaseEntity request = new HttpRequestBaseEntity(14);
		request.setRequestParams(new HashMap<String, String>());
		HttpRequestManager.getInstance(context).doCommonAsyncHttpRequest(request, callback, true);
	}
}
