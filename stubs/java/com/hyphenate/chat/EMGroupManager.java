// Stand-in for the Hyphenate IM SDK's EMGroupManager: the groups of the logged-in user, fetched from
// stubs/server's IM service.
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONObject;

public class EMGroupManager {
    private final EMClient client;
    private final Map<String, EMGroup> groups = new LinkedHashMap<String, EMGroup>();

    EMGroupManager(EMClient client) { this.client = client; }

    /** Loads the user's groups from the server; keeps what is loaded when the call fails. */
    public void loadAllGroups() {
        String token = client.token();
        if (token == null) { clear(); return; }
        try {
            JSONArray list = client.call("im/groups", new JSONObject().put("token", token)).getJSONArray("data");
            synchronized (this) {
                groups.clear();
                for (int i = 0; i < list.length(); i++) {
                    JSONObject g = list.getJSONObject(i);
                    groups.put(g.getString("groupId"), new EMGroup(g.getString("groupId"), g.optString("groupName")));
                }
            }
        } catch (Exception e) {
            android.util.Log.w("EMGroupManager", "loadAllGroups: " + e.getMessage());
        }
    }

    public synchronized List<EMGroup> getAllGroups() { return new ArrayList<EMGroup>(groups.values()); }

    synchronized void clear() { groups.clear(); }
}
