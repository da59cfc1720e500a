/*
 * Stores cookie strings by key in the "LEBZ_COOKIE" SharedPreferences. getCookieUtil(Context) must
 * be called first to bind the preferences; before that saving does nothing and reading returns
 * null.
 */
package com.le.lebz.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 *设置获取cookie
 */
public class CookieUtil {
    private static Context mContext;
    private static SharedPreferences mSharedPreferences;
    private static CookieUtil mCookieUtil = new CookieUtil();

    /**
     * Each call rebinds to the given context's preferences, replacing any earlier binding.
     */
    public static CookieUtil getCookieUtil(Context context) {
        mContext = context;
        mSharedPreferences = mContext.getSharedPreferences("LEBZ_COOKIE", Context.MODE_PRIVATE);
        return mCookieUtil;
    }

    /**
     * Writes synchronously and replaces any cookie stored under the same key.
     */
    public static void saveCookies(String key, String value) {
        if(mSharedPreferences != null){
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            if(editor != null){
                LogUtils.d("save cookies for "+key);
                editor.putString(key, value);
                editor.commit();
            }
        }
    }

    public static String getCookies(String key){
        if(mSharedPreferences!=null){
            // An unknown key gives "", while unbound preferences give null.
            return mSharedPreferences.getString(key, "");
        }
        return null;
    }



}
