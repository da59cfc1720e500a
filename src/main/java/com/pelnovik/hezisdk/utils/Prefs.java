/*
 * Reads and writes string and boolean values in one private SharedPreferences file, always through
 * the application context.
 */
package com.pelnovik.hezisdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's own SharedPreferences file. A null context reads the default and writes nothing.
 */
public class Prefs {

    private static final String NAME = "hzsdk_prefs";

    private static SharedPreferences prefs(Context context) {
        // The application context keeps the file reachable without holding the caller's activity.
        return context == null ? null : context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String defValue) {
        SharedPreferences sp = prefs(context);
        // For example, getString(null, "device_id", "x") returns "x" without touching storage.
        return sp == null ? defValue : sp.getString(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        SharedPreferences sp = prefs(context);
        if (sp != null) {
            // apply changes memory at once and writes the file in the background.
            sp.edit().putString(key, value).apply();
        }
    }

    /**
     * A key must keep one type: SharedPreferences throws ClassCastException when a string key is
     * read with getBoolean.
     */
    public static boolean getBoolean(Context context, String key, boolean defValue) {
        SharedPreferences sp = prefs(context);
        return sp == null ? defValue : sp.getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        SharedPreferences sp = prefs(context);
        if (sp != null) {
            sp.edit().putBoolean(key, value).apply();
        }
    }
}
