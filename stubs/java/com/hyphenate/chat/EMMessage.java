// Stand-in for Hyphenate IM 3.x (com.hyphenate.chat): one message, its body, string attributes and state.
// Sent messages go through the IM server of stubs/server (EMChatManager.sendMessage); received ones come
// from it (EMClient's poll).
package com.hyphenate.chat;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMError;
import com.hyphenate.exceptions.HyphenateException;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class EMMessage {
    public enum ChatType { Chat, GroupChat, ChatRoom }

    public enum Type { TXT, IMAGE, VIDEO, LOCATION, VOICE, FILE, CMD }

    public enum Direct { SEND, RECEIVE }

    public enum Status { SUCCESS, FAIL, INPROGRESS, CREATE }

    private String msgId = UUID.randomUUID().toString();
    private String from = "";
    private String to = "";
    private long msgTime = System.currentTimeMillis();
    private ChatType chatType = ChatType.Chat;
    private Type type;
    private Direct direct;
    Status status = Status.CREATE;
    private EMMessageBody body;
    private final Map<String, String> attributes = new LinkedHashMap<>();
    boolean unread;
    private boolean listened;
    EMCallBack statusCallback;

    private EMMessage(Type type, Direct direct) {
        this.type = type;
        this.direct = direct;
    }

    private static EMMessage send(Type type, EMMessageBody body, String to) {
        EMMessage m = new EMMessage(type, Direct.SEND);
        m.body = body;
        m.to = to;
        m.from = EMClient.getInstance().getCurrentUser();
        return m;
    }

    public static EMMessage createTxtSendMessage(String content, String to) {
        return send(Type.TXT, new EMTextMessageBody(content), to);
    }

    public static EMMessage createVoiceSendMessage(String filePath, int timeLength, String to) {
        return send(Type.VOICE, new EMVoiceMessageBody(filePath, timeLength), to);
    }

    /**
     * The sendOriginalImage flag is ignored in this stub and the body gets only the path, whereas
     * Hyphenate's SDK hands the flag to the image body so that the full, uncompressed image is
     * uploaded.
     */
    public static EMMessage createImageSendMessage(String filePath, boolean sendOriginalImage, String to) {
        return send(Type.IMAGE, new EMImageMessageBody(filePath), to);
    }

    public String getMsgId() { return msgId; }
    public String getFrom() { return from; }
    public String getTo() { return to; }
    public long getMsgTime() { return msgTime; }
    public Type getType() { return type; }
    public EMMessageBody getBody() { return body; }
    public Direct direct() { return direct; }
    public Status status() { return status; }
    public ChatType getChatType() { return chatType; }
    public void setChatType(ChatType chatType) { this.chatType = chatType; }
    public boolean isUnread() { return unread; }
    public void setUnread(boolean unread) { this.unread = unread; }
    public boolean isListened() { return listened; }
    public void setListened(boolean listened) { this.listened = listened; }

    /** The other side of a one-to-one chat, or the room/group id. */
    public String conversationId() {
        if (chatType != ChatType.Chat || direct == Direct.SEND) return to;
        return from;
    }

    public void setAttribute(String key, String value) {
        attributes.put(key, value);
    }

    public String getStringAttribute(String key) throws HyphenateException {
        String v = attributes.get(key);
        if (v == null) throw new HyphenateException(EMError.GENERAL_ERROR, "attribute " + key + " not found");
        return v;
    }

    public String getStringAttribute(String key, String defaultValue) {
        String v = attributes.get(key);
        return v == null ? defaultValue : v;
    }

    public void setMessageStatusCallback(EMCallBack callback) {
        statusCallback = callback;
    }

    // ---- the wire form the IM server relays ----

    JSONObject toJson() throws JSONException {
        JSONObject o = new JSONObject();
        o.put("msgId", msgId).put("from", from).put("to", to).put("chatType", chatType.name()).put("type", type.name());
        JSONObject attrs = new JSONObject();
        for (Map.Entry<String, String> e : attributes.entrySet()) attrs.put(e.getKey(), e.getValue());
        o.put("attrs", attrs);
        if (body instanceof EMTextMessageBody) o.put("text", ((EMTextMessageBody) body).getMessage());
        if (body instanceof EMCmdMessageBody) o.put("text", ((EMCmdMessageBody) body).action());
        if (body instanceof EMVoiceMessageBody) o.put("length", ((EMVoiceMessageBody) body).length);
        return o;
    }

    static EMMessage fromJson(JSONObject o, String self, String serverBase) throws JSONException {
        Type type = Type.valueOf(o.getString("type"));
        EMMessage m = new EMMessage(type, self.equals(o.getString("from")) ? Direct.SEND : Direct.RECEIVE);
        m.msgId = o.getString("msgId");
        m.from = o.getString("from");
        m.to = o.getString("to");
        m.msgTime = o.getLong("time");
        m.chatType = ChatType.valueOf(o.getString("chatType"));
        m.status = Status.SUCCESS;
        m.unread = m.direct == Direct.RECEIVE;
        JSONObject attrs = o.optJSONObject("attrs");
        if (attrs != null) {
            for (Iterator<String> it = attrs.keys(); it.hasNext(); ) {
                String k = it.next();
                m.attributes.put(k, attrs.getString(k));
            }
        }
        String url = o.optString("fileUrl", "");
        switch (type) {
            case TXT: m.body = new EMTextMessageBody(o.optString("text")); break;
            case CMD: m.body = new EMCmdMessageBody(o.optString("text")); break;
            case VOICE: m.body = new EMVoiceMessageBody("", o.optInt("length")); break;
            case IMAGE: m.body = new EMImageMessageBody(""); break;
            default: m.body = new EMTextMessageBody(o.optString("text"));
        }
        if (m.body instanceof EMFileMessageBody) {
            ((EMFileMessageBody) m.body).remoteUrl = url.startsWith("/") ? serverBase + url.substring(1) : url;
        }
        return m;
    }

    void sent(String msgId, long time) {
        this.msgId = msgId;
        this.msgTime = time;
    }

    @Override
    public String toString() {
        return "msg{from:" + from + ", to:" + to + " body:" + body + "}";
    }
}
