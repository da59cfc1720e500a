/*
 * Pulls query parameters out of a URL string, either as a map of all pairs or as the value of one
 * named pair.
 */
package com.le.lebz.util;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class UrlUtils {
	/**
	 * 截取url中"?"之后的请求参数（转为小写）
	 */
	private static String truncateUrlPage(String url) {

		if (TextUtils.isEmpty(url)) {
			return null;
		}

		String strAllParam = null;

		String[] arrSplit = null;

		// The whole URL is lowercased, so every key and value in the returned map is lowercase.
		url = url.trim().toLowerCase();

		arrSplit = url.split("[?]");

		// Only the text between the first and second "?" is used, so "a?x=1?y=2" gives "x=1"; a
		// URL without "?" gives null.
		if (arrSplit.length > 1) {
			if (arrSplit[1] != null) {
				strAllParam = arrSplit[1];
			}
		}

		return strAllParam;
	}

	/**
	 * 解析url的请求参数
	 */
	public static Map<String, String> getRequestParamMap(String url) {

		if (TextUtils.isEmpty(url)) {
			return null;
		}

		String params = truncateUrlPage(url);
		if (TextUtils.isEmpty(params)) {
			return null;
		}

		Map<String, String> mapRequest = new HashMap<String, String>();

		String[] arrSplit = null;

		arrSplit = params.split("[&]");
		for (String strSplit : arrSplit) {
			String[] arrSplitEqual = null;
			// split drops trailing empty parts, so "k=" yields ["k"] and is skipped like "k",
			// while "a=b=c" keeps key "a" with value "b". A repeated key keeps its last value.
			arrSplitEqual = strSplit.split("[=]");

			// 解析出键值
			if (arrSplitEqual.length > 1) {
				if (!TextUtils.isEmpty(arrSplitEqual[1])) {
					mapRequest.put(arrSplitEqual[0], arrSplitEqual[1]);
				} else {
					mapRequest.put(arrSplitEqual[0], "");
				}
			}
		}

		return mapRequest;
	}
	/**
	 * Unlike the map, this keeps the original case and matches the first pair that contains the
	 * name anywhere. For name "id" and "?uid=5&id=7" it picks "uid=5" and returns "u5". Without a
	 * "?" the whole URL is searched, and no match returns "".
	 */
	public static String getValueByName(String url, String name) {
		String result = "";
		int index = url.indexOf("?");
		String temp = url.substring(index + 1);
		String[] keyValue = temp.split("&");
		for (String str : keyValue) {
			if (str.contains(name)) {
				result = str.replace(name + "=", "");
				break;
			}
		}
		return result;
	}

}
