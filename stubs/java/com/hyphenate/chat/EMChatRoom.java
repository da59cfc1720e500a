// Stand-in for Hyphenate IM 3.x (com.hyphenate.chat): a chat room that was joined.
package com.hyphenate.chat;

public class EMChatRoom {
    private final String id;

    EMChatRoom(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
