/*
 * Builds a flat JSON object as text. Each call appends a "key":value pair plus a comma to a buffer
 * that starts as "{". getString drops the last comma and closes the brace. addCallBack nests
 * another builder's finished text as a raw value.
 */
package com.le.lebz.bridge;

import java.util.ArrayList;

import org.json.JSONObject;

public class CallBack {

    private StringBuilder builder;

    public CallBack(){
        builder = new StringBuilder();
        builder.append("{");
    }

    public void addKeyValue(String key, String value){
        if (builder != null){
            // String values go through JSONObject.quote, so a null value becomes the quoted text
            // "null".
            builder.append("\"" + key + "\":").append(JSONObject.quote(String.valueOf(value)));
            builder.append(",");
        }
    }

    public void addKeyValue(String key, JSONObject value){
        if (builder != null){
            // JSONObject, boolean and int values are appended unquoted, in their toString form.
            builder.append("\"" + key + "\":").append(value);
            builder.append(",");
        }
    }
    public void addKeyValue(String key, boolean value){
        if (builder != null){
            builder.append("\"" + key + "\":").append(value);
            builder.append(",");
        }
    }
    public void addKeyValue(String key, int value){
        if (builder != null){
            builder.append("\"" + key + "\":").append(value);
            builder.append(",");
        }
    }

    private void addCallBackValue(String key, String value){
        if (builder != null){
            builder.append("\"" + key + "\":").append(value);
            builder.append(",");
        }
    }
    public void addKeyValue(String key, ArrayList<String> value){
        if (builder != null){
            builder.append("\"" + key + "\":").append("[");
            // Example: ["a","b"] produces "k":["a","b"], with commas only between the elements.
            for (int i =0; i < value.size(); i++){
                if (i > 0) builder.append(",");
                builder.append(JSONObject.quote(String.valueOf(value.get(i))));
            }
            builder.append("]");
            builder.append(",");
        }
    }

    public String getString(){
        if(builder != null) {
            int len = builder.length();
            // With no pairs the buffer is just "{", so it is left alone and the result is "{}".
            // Otherwise the character removed is the trailing comma. Calling again with no adds in
            // between removes and re-adds the closing brace, so the text does not change.
            if (len > 1) {
                builder.replace(len - 1, len, "");
            }
            return builder.append("}").toString();
        }
        return null;
    }
    public void addCallBack(String key,CallBack callBack){
        if (builder != null){
            addCallBackValue(key,callBack.getString());
        }
    }
}
