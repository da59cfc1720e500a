/*
 * Walks a JSONObject depth-first and appends maps to the caller's list. Each object adds one map
 * of its scalar values, and nested objects add their own maps through recursion. A scalar array
 * element becomes a one-entry map under the array's key.
 */
package com.le.lebz.util;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Turns a JSON object into maps: one map of the object's plain values, and one more for each
 * object found in its values (arrays included) and for each plain array element, all appended
 * to list.
 */
public class JsonUtils {
    public static void JsonObject2HashMap(JSONObject json, List list) {
        Map<String, Object> map = new HashMap<>();
        for (Iterator<String> it = json.keys(); it.hasNext(); ) {
            String key = it.next();
            // JSONObject.NULL is neither a JSONObject nor a JSONArray, so it is stored as a value.
            Object value = json.opt(key);
            if (value instanceof JSONObject) {
                JsonObject2HashMap((JSONObject) value, list);
            } else if (value instanceof JSONArray) {
                JSONArray array = (JSONArray) value;
                for (int i = 0; i < array.length(); i++) {
                    if (array.opt(i) instanceof JSONObject) {
                        JsonObject2HashMap(array.optJSONObject(i), list);
                    } else {
                        Map<String, Object> item = new HashMap<>();
                        item.put(key, array.opt(i));
                        list.add(item);
                    }
                }
            } else {
                map.put(key, value);
            }
        }
        // An object's own map is appended after the maps of everything nested in it. An object
        // with no scalar values, or an empty one, adds nothing of its own.
        if (!map.isEmpty()) list.add(map);
    }
}
