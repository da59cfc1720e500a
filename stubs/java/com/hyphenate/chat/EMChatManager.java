// Stand-in for Hyphenate IM 3.x (com.hyphenate.chat): sending messages through the IM server, the
// one-to-one conversations of the signed-in user with their unread counts, and the message listeners.
package com.hyphenate.chat;

import android.util.Base64;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMError;
import com.hyphenate.EMMessageListener;
import com.hyphenate.exceptions.HyphenateException;
import com.hyphenate.util.PathUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMChatManager {
    private final EMClient client;
    private final List<EMMessageListener> listeners = new CopyOnWriteArrayList<>();
    private final Map<String, EMConversation> conversations = new LinkedHashMap<>();

    EMChatManager(EMClient client) {
        this.client = client;
    }

    public void addMessageListener(EMMessageListener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void removeMessageListener(EMMessageListener listener) {
        listeners.remove(listener);
    }

    synchronized void clear() {
        conversations.clear();
    }

    public EMConversation getConversation(String id) {
        return getConversation(id, EMConversation.EMConversationType.Chat, false);
    }

    public synchronized EMConversation getConversation(String id, EMConversation.EMConversationType type, boolean createIfNotExists) {
        EMConversation c = conversations.get(id);
        if (c == null && createIfNotExists) {
            c = new EMConversation(id, type);
            conversations.put(id, c);
        }
        return c;
    }

    public synchronized Map<String, EMConversation> getAllConversations() {
        return new LinkedHashMap<>(conversations);
    }

    public synchronized boolean deleteConversation(String id, boolean deleteMessages) {
        // deleteMessages is ignored: conversations live only in memory here. Hyphenate also
        // deletes the stored messages from its local database when it is true.
        return conversations.remove(id) != null;
    }

    public synchronized int getUnreadMessageCount() {
        int n = 0;
        for (EMConversation c : conversations.values()) n += c.getUnreadMsgCount();
        return n;
    }

    public synchronized EMMessage getMessage(String msgId) {
        for (EMConversation c : conversations.values()) {
            EMMessage m = c.find(msgId);
            if (m != null) return m;
        }
        return null;
    }

    public void setVoiceMessageListened(EMMessage message) {
        message.setListened(true);
    }

    /**
     * Sends through the IM server; the message joins its conversation at once (INPROGRESS), then turns
     * SUCCESS, or FAIL (e.g. EMError.USER_PERMISSION_DENIED when the addressee blocked the sender), and its
     * status callback is told on the main thread.
     */
    public void sendMessage(EMMessage message) {
        message.status = EMMessage.Status.INPROGRESS;
        // Here only one-to-one chat messages join a conversation, and receive skips storing other
        // chat types in the same way. Hyphenate also keeps group and room messages in
        // conversations.
        if (message.getChatType() == EMMessage.ChatType.Chat) {
            getConversation(message.getTo(), EMConversation.EMConversationType.Chat, true).insert(message);
        }
        client.background(() -> {
            try {
                if (client.session().isEmpty()) throw new HyphenateException(EMError.USER_NOT_LOGIN, "not logged in");
                String file = "";
                if (message.getBody() instanceof EMFileMessageBody) {
                    String path = ((EMFileMessageBody) message.getBody()).getLocalUrl();
                    try (InputStream in = new FileInputStream(path)) {
                        file = Base64.encodeToString(EMClient.readAll(in), Base64.NO_WRAP);
                    } catch (IOException e) {
                        throw new HyphenateException(EMError.FILE_NOT_FOUND, "cannot read " + path);
                    }
                }
                JSONObject data = client.call("im/send", "session", client.session(),
                        "message", message.toJson().toString(), "file", file);
                message.sent(message.getMsgId(), data.getLong("time"));
                if (message.getBody() instanceof EMFileMessageBody) {
                    EMFileMessageBody body = (EMFileMessageBody) message.getBody();
                    body.remoteUrl = EMClient.serverBase() + data.getString("fileUrl").substring(1);
                    body.downloadStatus = EMFileMessageBody.EMDownloadStatus.SUCCESSED;
                }
                message.status = EMMessage.Status.SUCCESS;
                client.post(() -> {
                    if (message.statusCallback != null) message.statusCallback.onSuccess();
                });
            } catch (HyphenateException | JSONException e) {
                message.status = EMMessage.Status.FAIL;
                int code = e instanceof HyphenateException ? ((HyphenateException) e).getErrorCode() : EMError.GENERAL_ERROR;
                client.post(() -> {
                    if (message.statusCallback != null) message.statusCallback.onError(code, e.getMessage());
                });
            }
        });
    }

    /** Downloads the file of an image or voice message; the status callback is told on the main thread. */
    public void downloadAttachment(EMMessage message) {
        client.background(() -> {
            try {
                download(message);
                client.post(() -> {
                    if (message.statusCallback != null) message.statusCallback.onSuccess();
                });
            } catch (IOException e) {
                client.post(() -> {
                    if (message.statusCallback != null) message.statusCallback.onError(EMError.FILE_NOT_FOUND, e.toString());
                });
            }
        });
    }

    private static void download(EMMessage message) throws IOException {
        if (!(message.getBody() instanceof EMFileMessageBody)) return;
        EMFileMessageBody body = (EMFileMessageBody) message.getBody();
        File dir = body instanceof EMVoiceMessageBody ? PathUtil.getInstance().getVoicePath() : PathUtil.getInstance().getImagePath();
        File file = new File(dir, message.getMsgId() + (body instanceof EMVoiceMessageBody ? ".amr" : ".jpg"));
        body.downloadStatus = EMFileMessageBody.EMDownloadStatus.DOWNLOADING;
        try {
            EMClient.download(body.remoteUrl, file);
            body.localUrl = file.getAbsolutePath();
            body.downloadStatus = EMFileMessageBody.EMDownloadStatus.SUCCESSED;
        } catch (IOException e) {
            body.downloadStatus = EMFileMessageBody.EMDownloadStatus.FAILED;
            throw e;
        }
    }

    /** Pulls the stored messages with the user from the IM server into the conversation (they count as read). */
    public void fetchHistoryMessages(String id, EMConversation.EMConversationType type, int pageSize, String startMsgId) throws HyphenateException {
        // pageSize and startMsgId are ignored here: the whole stored history is pulled and nothing
        // is returned. Hyphenate fetches one page before startMsgId and returns a cursor result.
        JSONObject data = client.callBlocking("im/history", "session", client.session(), "with", id);
        try {
            JSONArray list = data.getJSONArray("messages");
            EMConversation c = getConversation(id, type, true);
            for (int i = 0; i < list.length(); i++) {
                EMMessage m = EMMessage.fromJson(list.getJSONObject(i), client.getCurrentUser(), EMClient.serverBase());
                m.unread = false;
                if (c.insert(m) && client.getOptions().isAutoTransferMessageAttachments()) {
                    try {
                        download(m);
                    } catch (IOException ignored) {
                    }
                }
            }
        } catch (JSONException e) {
            throw new HyphenateException(EMError.GENERAL_ERROR, e.toString());
        }
    }

    /** On the poll thread: the new messages, added to their conversations and their files fetched. */
    List<EMMessage> receive(JSONArray list) throws JSONException {
        List<EMMessage> fresh = new ArrayList<>();
        for (int i = 0; i < list.length(); i++) {
            EMMessage m = EMMessage.fromJson(list.getJSONObject(i), client.getCurrentUser(), EMClient.serverBase());
            if (m.getChatType() == EMMessage.ChatType.Chat && m.getType() != EMMessage.Type.CMD
                    && !getConversation(m.conversationId(), EMConversation.EMConversationType.Chat, true).insert(m)) {
                continue;
            }
            if (client.getOptions().isAutoTransferMessageAttachments()) {
                try {
                    download(m);
                } catch (IOException ignored) {
                }
            }
            fresh.add(m);
        }
        return fresh;
    }

    /** On the main thread: tells the listeners. */
    void deliver(List<EMMessage> messages) {
        List<EMMessage> plain = new ArrayList<>();
        List<EMMessage> cmd = new ArrayList<>();
        for (EMMessage m : messages) (m.getType() == EMMessage.Type.CMD ? cmd : plain).add(m);
        for (EMMessageListener l : listeners) {
            if (!plain.isEmpty()) l.onMessageReceived(new ArrayList<>(plain));
            if (!cmd.isEmpty()) l.onCmdMessageReceived(new ArrayList<>(cmd));
        }
    }
}
