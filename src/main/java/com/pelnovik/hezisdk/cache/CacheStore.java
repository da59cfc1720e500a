/*
 * Keeps the SDK's app config in SharedPreferences files named hzsdk_ plus a table name, behind a
 * process-wide singleton bound to the application context. saveConfig writes the APP_CONFIG row,
 * query reads it back as strings filtered on one column, and clearTable empties any table by name.
 */
package com.pelnovik.hezisdk.cache;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's saved app config: one row (appKey, config and two more columns the callers leave empty)
 * per table, a table being a SharedPreferences file of its own.
 */
public class CacheStore {

    private static final String APP_CONFIG = "APP_CONFIG";
    private static CacheStore instance;

    private final Context context;

    private CacheStore(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * The first caller's context builds the instance; later contexts are ignored.
     */
    public static synchronized CacheStore getInstance(Context context) {
        if (instance == null) {
            instance = new CacheStore(context);
        }
        return instance;
    }

    private SharedPreferences table(String name) {
        return context.getSharedPreferences("hzsdk_" + name, Context.MODE_PRIVATE);
    }

    /** The APP_CONFIG row when its column equals value (a null column takes the row as it is); else null. */
    public Map<String, String> query(String column, String value) {
        Map<String, ?> all = table(APP_CONFIG).getAll();
        // An empty file gives null even when column is null.
        if (all.isEmpty()) {
            return null;
        }
        Map<String, String> row = new HashMap<>();
        for (Map.Entry<String, ?> e : all.entrySet()) {
            row.put(e.getKey(), String.valueOf(e.getValue()));
        }
        // For example, with appKey stored as k1, query("appKey","k1") returns the row,
        // query("appKey",null) returns null, and query(null, anything) returns the row unfiltered.
        if (column != null && (value == null || !value.equals(row.get(column)))) {
            return null;
        }
        return row;
    }

    public void clearTable(String name) {
        table(name).edit().clear().apply();
    }

    public void saveConfig(String appKey, String config, String channel, String version) {
        // apply updates memory at once and writes to disk later; a null appKey removes that key,
        // while the other nulls are stored as the empty string.
        table(APP_CONFIG).edit()
                .putString("appKey", appKey)
                .putString("config", config == null ? "" : config)
                .putString("channel", channel == null ? "" : channel)
                .putString("version", version == null ? "" : version)
                .apply();
    }
}
