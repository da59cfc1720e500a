// Stand-in for Hyphenate IM 3.x (com.hyphenate.chat): joining and leaving groups on the IM server
// (blocking calls), which then relays the group's messages to this client.
package com.hyphenate.chat;

import com.hyphenate.exceptions.HyphenateException;

public class EMGroupManager {
    private final EMClient client;

    EMGroupManager(EMClient client) {
        this.client = client;
    }

    public void joinGroup(String groupId) throws HyphenateException {
        client.callBlocking("im/room/join", "session", client.session(), "id", groupId);
    }

    public void leaveGroup(String groupId) throws HyphenateException {
        client.callBlocking("im/room/leave", "session", client.session(), "id", groupId);
    }
}
