/*
 * Reads values from the app's own manifest meta-data by looking up its ApplicationInfo with
 * GET_META_DATA.
 */
package com.le.lebz.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class PackageUtils {
	/**
	 * Returns null when the context is null or the package lookup fails, and also when the key is
	 * absent or not a string.
	 */
	public static String getMetaDataString(Context context,String key) {
		if(context != null){
			try {
				ApplicationInfo appInfo = context.getPackageManager()
						.getApplicationInfo(context.getPackageName(),
								PackageManager.GET_META_DATA);
				LogUtils.d("get packageName is "+context.getPackageName());
				LogUtils.d("get value is"+appInfo.metaData.getString(key));
				return appInfo.metaData.getString(key);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		return null;
	}


	public static Long getMetaDataLong(Context context, String key) {
		if (context != null) {
			try {
				ApplicationInfo appInfo = context.getPackageManager()
						.getApplicationInfo(context.getPackageName(),
								PackageManager.GET_META_DATA);
				LogUtils.d("get packageName is " + context.getPackageName());
				LogUtils.d("get value is" + appInfo.metaData.getLong(key));
				// Bundle.getLong gives 0 when the key is missing or holds another type; the result
				// is boxed into a Long.
				return appInfo.metaData.getLong(key);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		// A null context or a failed lookup also yields 0, so callers cannot tell a failure from a
		// stored 0.
		return 0l;
	}

}
