/*
 * Parses product results from JSON text by reflection: each declared field of ProductInfo is set
 * to the optString value of the JSON key with the same name. Empty or unparseable input gives null
 * rather than an exception.
 */
package com.letv.lepaysdk.model;

import android.text.TextUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * 分期商品结果
 * 
 */
public class ProductInfo {

	private String product_url;
	private String product_count;

	public String getProduct_url() {
		return product_url;
	}

	public void setProduct_url(String product_url) {
		this.product_url = product_url;
	}

	public String getProduct_count() {
		return product_count;
	}

	public void setProduct_count(String product_count) {
		this.product_count = product_count;
	}

	public final static ProductInfo fromJson(String json) {
		if (TextUtils.isEmpty(json)) {
			return null;
		} else {
			try {
				JSONObject obj = new JSONObject(json);
				ProductInfo item = new ProductInfo();
				// 使用反射和自省机制将obj转化为Java对象
				Field[] fields = item.getClass().getDeclaredFields();
				// Field names must equal the JSON keys, and every declared field must accept a
				// String and be non-final; otherwise set throws and the whole result becomes null.
				for (Field f : fields) {
					f.setAccessible(true);
					f.set(item, obj.optString(f.getName()));
				}
				return item;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
	}

	public static final List<ProductInfo> listFromJson(String json) {
		if (TextUtils.isEmpty(json)) {
			return null;
		} else {
			try {
				JSONArray array = new JSONArray(json);
				List<ProductInfo> items = new ArrayList<ProductInfo>();
				for (int i = 0; i < array.length(); i++) {
					// getJSONObject throws if any element is not an object, so one bad element
					// makes the whole list null; an empty array gives an empty list.
					JSONObject obj = array.getJSONObject(i);
					ProductInfo item = new ProductInfo();
					Field[] fields = item.getClass().getDeclaredFields();
					for (Field f : fields) {
						f.setAccessible(true);
						f.set(item, obj.optString(f.getName()));
					}
					items.add(item);
				}
				return items;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
	}

}
