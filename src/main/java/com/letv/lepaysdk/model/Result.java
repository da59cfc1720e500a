/*
 * Wraps a response's code, errorcode, msg and data, read from a JSON object by fromJsonObject.
 */
package com.letv.lepaysdk.model;

import org.json.JSONObject;

public class Result {

    public static class ResultConstant {
        public static String code = "code";
        public static String errorcode = "errorcode";
        public static String errormsg = "msg";
    }

    /**
     * The -1 default holds only for instances made directly. fromJsonObject overwrites it with
     * optInt, which gives 0 when the key is missing.
     */
    public int code = -1;
    public int errorcode;
    public String msg;
    public String data = new String();

    public static Result fromJsonObject(JSONObject obj) {
        Result resultInfo = new Result();
        resultInfo.code = obj.optInt("code");
        resultInfo.errorcode = obj.optInt("errorcode");
        resultInfo.msg = obj.optString("msg");
        resultInfo.data = obj.optString("data");
        return resultInfo;
    }

    @Override
    public String toString() {
        return "Result [code=" + code + ",errorcode=" + errorcode + " ,errormsg=" + msg + ",data=" + data + "]";
    }
}
