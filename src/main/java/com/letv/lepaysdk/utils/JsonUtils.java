/*
 * Walks nested JSON objects one key at a time, then converts the final value; every failure is
 * logged and returns null.
 */
package com.letv.lepaysdk.utils;

import org.json.JSONObject;

/** Reads a value out of a JSON text by its path of keys. */
public class JsonUtils {
    /** The value at keys[0].keys[1]... as the type asked for (String, Integer, ...); null when absent or unreadable. */
    @SuppressWarnings("unchecked")
    public static <T> T getData(String json, Class<T> type, String[] keys) {
        try {
            Object value = new JSONObject(json);
            for (String key : keys) {
                // Each step casts to JSONObject, so a path through an array or a plain value
                // throws and yields null. An empty key list returns the root object.
                value = ((JSONObject) value).get(key);
            }
            if (type == String.class) return (T) String.valueOf(value);
            // Goes through text, so 12 and "12" both give 12, while 3.5 fails and yields null.
            if (type == Integer.class) return (T) Integer.valueOf(String.valueOf(value));
            return type.cast(value);
        } catch (Exception e) {
            LOG.logE("JsonUtils.getData: " + e);
            return null;
        }
    }
}
