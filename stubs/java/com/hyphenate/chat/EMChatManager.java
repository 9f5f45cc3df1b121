// Stand-in for the Hyphenate IM SDK's EMChatManager: the logged-in user's conversations, fetched from
// stubs/server's IM service.
package com.hyphenate.chat;

import java.util.LinkedHashMap;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONObject;

public class EMChatManager {
    private final EMClient client;
    private final Map<String, EMConversation> conversations = new LinkedHashMap<String, EMConversation>();

    EMChatManager(EMClient client) { this.client = client; }

    /** Loads the user's conversations from the server; keeps what is loaded when the call fails. */
    public void loadAllConversations() {
        String token = client.token();
        if (token == null) { clear(); return; }
        try {
            JSONArray ids = client.call("im/conversations", new JSONObject().put("token", token)).getJSONArray("data");
            synchronized (this) {
                conversations.clear();
                for (int i = 0; i < ids.length(); i++) conversations.put(ids.getString(i), new EMConversation(ids.getString(i)));
            }
        } catch (Exception e) {
            android.util.Log.w("EMChatManager", "loadAllConversations: " + e.getMessage());
        }
    }

    public synchronized Map<String, EMConversation> getAllConversations() {
        return new LinkedHashMap<String, EMConversation>(conversations);
    }

    synchronized void clear() { conversations.clear(); }
}
