// Stand-in for the Baidu face-online module (com.draretec.voice.face.lib: live face capture, a camera device, and the face-match server), which is not in the tree: only the members this app calls.
package com.draretec.voice.face.lib.model;

/** A face server answer: its raw JSON, e.g. {"error_code":0,"result":{"score":93.57}}. */
public class ResponseResult {
    private String jsonRes;

    public String getJsonRes() { return jsonRes; }

    public void setJsonRes(String jsonRes) { this.jsonRes = jsonRes; }
}
