/*
 * Turns a banner answer's images array into BannerItem objects, with one public field per JSON
 * key, for the banner view to lay out.
 */
package com.pelnovik.hezisdk.bean;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One banner image: the picture, its size and the page it opens.
 */
public class BannerItem {

    public String action;
    public String image;
    public int width;
    public int height;
    public String activityId;

    /** The images of a banner answer {"error":0, "images":[...]}; empty for anything else. */
    public static List<BannerItem> parseList(String json) {
        List<BannerItem> items = new ArrayList<BannerItem>();
        if (TextUtils.isEmpty(json)) {
            return items;
        }
        try {
            // Only images is read; a missing array leaves the list empty, and so does text that is
            // not JSON, through the catch.
            JSONArray array = new JSONObject(json).optJSONArray("images");
            for (int i = 0; array != null && i < array.length(); i++) {
                // An element that is not an object throws, keeping the items parsed before it and
                // dropping the rest.
                JSONObject object = array.getJSONObject(i);
                BannerItem item = new BannerItem();
                item.action = object.optString("action");
                item.image = object.optString("image");
                // Missing sizes read as 0, and missing strings read as the empty string.
                item.height = object.optInt("height");
                item.width = object.optInt("width");
                item.activityId = object.optString("activity_id");
                items.add(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return items;
    }
}
