/*
 * Wraps each element of a JSON array as that element's JSON text; a parse error reaches the caller
 * instead of yielding a short list.
 */
package com.letv.lepaysdk.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** One way of paying within an overseas channel (Channel's payment list). */
public class Payment implements Serializable {
    private static final long serialVersionUID = 1L;

    private String json;

    /** The payments of a JSON array; a text that is not one throws, as Channel expects. */
    public static List<Payment> listFromJson(String text) throws Exception {
        JSONArray array = new JSONArray(text);
        List<Payment> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.getJSONObject(i);
            Payment payment = new Payment();
            // The element is kept as a string rather than as the JSONObject, which keeps the class
            // Serializable; an element that is not an object makes getJSONObject throw.
            payment.json = obj.toString();
            list.add(payment);
        }
        return list;
    }
}
