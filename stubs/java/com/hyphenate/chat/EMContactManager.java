// Stand-in for Hyphenate IM 3.x (com.hyphenate.chat): the signed-in user's block list, kept on the IM
// server, which refuses messages from blocked users.
package com.hyphenate.chat;

import com.hyphenate.EMError;
import com.hyphenate.EMValueCallBack;
import com.hyphenate.exceptions.HyphenateException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class EMContactManager {
    private final EMClient client;
    private final List<String> blackList = new ArrayList<>();

    EMContactManager(EMClient client) {
        this.client = client;
    }

    synchronized void clear() {
        blackList.clear();
    }

    private synchronized List<String> keep(JSONObject data) throws HyphenateException {
        try {
            JSONArray names = data.getJSONArray("names");
            blackList.clear();
            for (int i = 0; i < names.length(); i++) blackList.add(names.getString(i));
            return new ArrayList<>(blackList);
        } catch (JSONException e) {
            throw new HyphenateException(EMError.GENERAL_ERROR, e.toString());
        }
    }

    void refresh() {
        try {
            keep(client.call("im/blacklist", "session", client.session()));
        } catch (HyphenateException ignored) {
        }
    }

    /** The block list as last fetched. */
    public synchronized List<String> getBlackListUsernames() {
        return new ArrayList<>(blackList);
    }

    public void addUserToBlackList(String username, boolean both) throws HyphenateException {
        keep(client.callBlocking("im/blacklist/add", "session", client.session(), "name", username));
    }

    public void removeUserFromBlackList(String username) throws HyphenateException {
        keep(client.callBlocking("im/blacklist/remove", "session", client.session(), "name", username));
    }

    public void aysncGetBlackListFromServer(EMValueCallBack<List<String>> callback) {
        client.background(() -> {
            try {
                List<String> names = keep(client.call("im/blacklist", "session", client.session()));
                client.post(() -> callback.onSuccess(names));
            } catch (HyphenateException e) {
                client.post(() -> callback.onError(e.getErrorCode(), e.getMessage()));
            }
        });
    }
}
