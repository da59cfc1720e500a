// Stand-in for Hyphenate IM 3.x (com.hyphenate.chat): joining and leaving chat rooms on the IM server,
// which then relays the room's messages to this client.
package com.hyphenate.chat;

import com.hyphenate.EMValueCallBack;
import com.hyphenate.exceptions.HyphenateException;

public class EMChatRoomManager {
    private final EMClient client;

    EMChatRoomManager(EMClient client) {
        this.client = client;
    }

    public void joinChatRoom(String roomId, EMValueCallBack<EMChatRoom> callback) {
        client.background(() -> {
            try {
                client.call("im/room/join", "session", client.session(), "id", roomId);
                if (callback != null) client.post(() -> callback.onSuccess(new EMChatRoom(roomId)));
            } catch (HyphenateException e) {
                if (callback != null) client.post(() -> callback.onError(e.getErrorCode(), e.getMessage()));
            }
        });
    }

    public void leaveChatRoom(String roomId) {
        client.background(() -> {
            try {
                client.call("im/room/leave", "session", client.session(), "id", roomId);
            } catch (HyphenateException ignored) {
            }
        });
    }
}
