/*
 * Holds the server result codes, the numeric request codes and the request paths, plus a static
 * map that binds each request code to its HttpRequestItem. HttpRequestBaseEntity looks its code up
 * in mHttpRequestItems to get the GET flag and the URL. Later it gets the response entity from the
 * same item, and that entity's parseHttpEntity reads the reply. The response parsers compare the
 * reply's "code" field with ServerErrorType.SERVER_SUCCESS and set ERROR_NET when the body is not
 * valid JSON. The map is filled once, in the static initializer, when the class is first used.
 */
package com.le.lebz.servers.constant;

import android.util.SparseArray;

import com.le.lebz.servers.entity.HttpResponseAliPayOrderEntity;
import com.le.lebz.servers.entity.HttpResponseCacheEntity;
import com.le.lebz.servers.entity.HttpResponseCancelPayOrderEntity;
import com.le.lebz.servers.entity.HttpResponseCheckUpdateEntity;
import com.le.lebz.servers.entity.HttpResponseGetAccessTokenEntity;
import com.le.lebz.servers.entity.HttpResponseInitConfigEntity;
import com.le.lebz.servers.entity.HttpResponseItemInfoEntity;
import com.le.lebz.servers.entity.HttpResponseLogOutEntity;
import com.le.lebz.servers.entity.HttpResponseQueryPayStatusEntity;
import com.le.lebz.servers.entity.HttpResponseRefreshTokenEntity;
import com.le.lebz.servers.entity.HttpResponseRegisterEntity;
import com.le.lebz.servers.entity.HttpResponseShareInfoEntity;
import com.le.lebz.servers.entity.HttpResponseThirdPartyEntity;
import com.le.lebz.servers.entity.HttpResponseWxPayOrderEntity;
import com.le.lebz.servers.http.HttpRequestItem;

/**
 * Every member is static and the nested classes hold only constants. The ServerHttpRequestCode
 * values are also the keys of mHttpRequestItems, so a new request needs a code, a path and a map
 * entry.
 */
public class ServerConstant {
	/**
	 * 服务器返回码定义
	 */
	public static class ServerErrorType {
		// 服务器成功
		public static final int SERVER_SUCCESS = 200;
		// 服务器处理异常
		public static final int ERROR_EXCEPTION = 1;
		// 服务器联网失败
		public static final int ERROR_NET = 2;
		// 服务器返回json处理异常
		public static final int ERROR_JOSN = 3;
		// 取消请求错误
		public static final int ERROR_CANCEL = 60002;
	}
	
	/**
	 * 请求码
	 */
	public static class ServerHttpRequestCode {
		// 初始化配置
		public static final int HTTPREQUESTCODE_INITCONFIG = 1;
		// 注册
		public static final int HTTPREQUESTCODE_REGISTER = 2;
		// 获取分享信息
		public static final int HTTPREQUESTCODE_SHAREINFO = 3;
		// 获取商品信息
		public static final int HTTPREQUESTCODE_ITEMINFO = 4;
		// 创建微信支付订单
		public static final int HTTPREQUESTCODE_WXPAYORDER = 5;
		// 创建支付宝支付订单
		public static final int HTTPREQUESTCODE_ALIPAYORDER = 6;
		// 创建第三方支付订单
		public static final int HTTPREQUESTCODE_THIRDPARTYORDER = 7;
		// 查询支付状态
		public static final int HTTPREQUESTCODE_QUERYPAYSTATUS = 8;
		// 取消支付订单
		public static final int HTTPREQUESTCODE_CANCELPAYORDER = 9;
		// 初始化缓存
		public static final int HTTPREQUESTCODE_CACHE = 10;
		// 检查更新
		public static final int HTTPREQUESTCODE_CHECKUPDATE = 11;
		// 获取access_token
		public static final int HTTPREQUESTCODE_GETACCESSTOKEN = 12;
		// 退出登录
		public static final int HTTPREQUESTCODE_LOGOUT = 13;
		// 刷新登录
		public static final int HTTPREQUESTCODE_REFRESHTOKEN = 14;
	}
	
	/**
	 * Keyed by ServerHttpRequestCode. SparseArray.get returns null for a code with no entry, and
	 * HttpRequestBaseEntity's constructor dereferences that result at once, so every code used to
	 * build a request must be put here. A second put for the same key replaces the first item.
	 */
	public static SparseArray<HttpRequestItem> mHttpRequestItems = new SparseArray<HttpRequestItem>();
	static {
		// The ServerHttpReqPath fields are compile-time String constants, so they are inlined here
		// even though that nested class is declared below this initializer.
		mHttpRequestItems.put(ServerHttpRequestCode.HTTPREQUESTCODE_INITCONFIG, new HttpRequestItem(ServerHttpRequestCode.HTTPREQUESTCODE_INITCONFIG, ServerHttpReqPath.INITCONFIG, HttpResponseInitConfigEntity.class));
		mHttpRequestItems.put(ServerHttpRequestCode.HTTPREQUESTCODE_REGISTER, new HttpRequestItem(ServerHttpRequestCode.HTTPREQUESTCODE_REGISTER, ServerHttpReqPath.REGISTER, HttpResponseRegisterEntity.class));
		// SHAREINFO, ITEMINFO, CACHE and CHECKUPDATE all use "/control/params", so the request
		// code, not the path, decides which response class parses the reply.
		mHttpRequestItems.put(ServerHttpRequestCode.HTTPREQUESTCODE_SHAREINFO, new HttpRequestItem(ServerHttpRequestCode.HTTPREQUESTCODE_SHAREINFO, ServerHttpReqPath.SHAREINFO, HttpResponseShareInfoEntity.class));
		mHttpRequestItems.put(ServerHttpRequestCode.HTTPREQUESTCODE_ITEMINFO, new HttpRequestItem(ServerHttpRequestCode.HTTPREQUESTCODE_ITEMINFO, ServerHttpReqPath.ITEMINFO, HttpResponseItemInfoEntity.class));
		// The WXPAYORDER, ALIPAYORDER and THIRDPARTYORDER entries share one path but map to
		// different response classes. The ALIPAYORDER parser reads "payinfo" as a string, while
		// the THIRDPARTYORDER parser reads it as a JSON object.
		mHttpRequestItems.put(ServerHttpRequestCode.HTTPREQUESTCODE_WXPAYORDER, new HttpRequestItem(ServerHttpRequestCode.HTTPREQUESTCODE_WXPAYORDER, ServerHttpReqPath.WXPAYORDER, HttpResponseWxPayOrderEntity.class));
		mHttpRequestItems.put(ServerHttpRequestCode.HTTPREQUESTCODE_ALIPAYORDER, new HttpRequestItem(ServerHttpRequestCode.HTTPREQUESTCODE_ALIPAYORDER, ServerHttpReqPath.ALIPAYORDER, HttpResponseAliPayOrderEntity.class));
		mHttpRequestItems.put(ServerHttpRequestCode.HTTPREQUESTCODE_THIRDPARTYORDER, new HttpRequestItem(ServerHttpRequestCode.HTTPREQUESTCODE_THIRDPARTYORDER, ServerHttpReqPath.THIRDPARTYORDER, HttpResponseThirdPartyEntity.class));
		// CANCELPAYORDER (9) is put before QUERYPAYSTATUS (8); the order of the puts has no effect
		// because SparseArray keeps its keys sorted.
		mHttpRequestItems.put(ServerHttpRequestCode.HTTPREQUESTCODE_CANCELPAYORDER, new HttpRequestItem(ServerHttpRequestCode.HTTPREQUESTCODE_CANCELPAYORDER, ServerHttpReqPath.CANCELPAYORDER, HttpResponseCancelPayOrderEntity.class));
		mHttpRequestItems.put(ServerHttpRequestCode.HTTPREQUESTCODE_QUERYPAYSTATUS, new HttpRequestItem(ServerHttpRequestCode.HTTPREQUESTCODE_QUERYPAYSTATUS, ServerHttpReqPath.QUERYPAYSTATUS, HttpResponseQueryPayStatusEntity.class));
		mHttpRequestItems.put(ServerHttpRequestCode.HTTPREQUESTCODE_CACHE, new HttpRequestItem(ServerHttpRequestCode.HTTPREQUESTCODE_CACHE, ServerHttpReqPath.CACHE, HttpResponseCacheEntity.class));
		mHttpRequestItems.put(ServerHttpRequestCode.HTTPREQUESTCODE_CHECKUPDATE, new HttpRequestItem(ServerHttpRequestCode.HTTPREQUESTCODE_CHECKUPDATE, ServerHttpReqPath.CHECKUPDATE, HttpResponseCheckUpdateEntity.class));
		// The entries cover codes 1 to 14 with one item per code, so mHttpRequestItems.size() is
		// 14 once the class is initialized.
		mHttpRequestItems.put(ServerHttpRequestCode.HTTPREQUESTCODE_GETACCESSTOKEN, new HttpRequestItem(ServerHttpRequestCode.HTTPREQUESTCODE_GETACCESSTOKEN, ServerHttpReqPath.GETACCESSTOKEN, HttpResponseGetAccessTokenEntity.class));
		mHttpRequestItems.put(ServerHttpRequestCode.HTTPREQUESTCODE_LOGOUT, new HttpRequestItem(ServerHttpRequestCode.HTTPREQUESTCODE_LOGOUT, ServerHttpReqPath.LOGOUT, HttpResponseLogOutEntity.class));
		mHttpRequestItems.put(ServerHttpRequestCode.HTTPREQUESTCODE_REFRESHTOKEN, new HttpRequestItem(ServerHttpRequestCode.HTTPREQUESTCODE_REFRESHTOKEN, ServerHttpReqPath.REFRESHTOKEN, HttpResponseRefreshTokenEntity.class));
	}
	
	/**
	 * 访问路径
	 */
	public static class ServerHttpReqPath {
		// 初始化配置
		public static final String INITCONFIG 		= "/frontend/AppConfig";
		// 注册
		public static final String REGISTER 		= "/frontend/user/oauthRegAndLoginByAccesstoken";
		// 获取分享信息
		public static final String SHAREINFO 		= "/control/params";
		// 获取商品信息
		public static final String ITEMINFO 		= "/control/params";
		// 创建微信支付订单
		public static final String WXPAYORDER 		= "/Frontend/Payment/OrderCreated";
		// 创建支付宝支付订单
		public static final String ALIPAYORDER 		= "/Frontend/Payment/OrderCreated";
		// 创建第三方支付订单
		public static final String THIRDPARTYORDER 	= "/Frontend/Payment/OrderCreated";
		// 查询支付状态
		public static final String QUERYPAYSTATUS 	= "/Frontend/Payment/CheckStatus";
		// 取消支付订单
		public static final String CANCELPAYORDER 	= "/Frontend/Payment/PaymentCancel";
		// 初始化缓存
		public static final String CACHE			= "/control/params";
		// 检查更新
		public static final String CHECKUPDATE		= "/control/params";
		// 获取AccessToken
		public static final String GETACCESSTOKEN 	= "/backend/sysUser/TestGetAccessTokenList";
		// 退出登录
		public static final String LOGOUT 			= "/frontend/user/logout";
		// 刷新登录
		public static final String REFRESHTOKEN		= "/frontend/user/refreshTicket";
	}
}
