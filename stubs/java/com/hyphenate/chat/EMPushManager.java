// Stand-in for the Hyphenate IM SDK's EMPushManager: offline-push settings per group, kept per user by
// stubs/server's IM service; fetched at login and cached.
package com.hyphenate.chat;

import com.hyphenate.exceptions.HyphenateException;
import java.util.ArrayList;
import java.util.List;

public class EMPushManager {
    private final EMClient client;
    private volatile EMPushConfigs configs;

    EMPushManager(EMClient client) { this.client = client; }

    /** The cached settings; null until fetched. */
    public EMPushConfigs getPushConfigs() { return configs; }

    public EMPushConfigs getPushConfigsFromServer() throws HyphenateException {
        return configs = new EMPushConfigs(EMClient.strings(client.call("im/push").optJSONArray("data")));
    }

    /** The groups whose offline pushes are off; null until the settings are fetched. */
    public List<String> getNoPushGroups() {
        EMPushConfigs c = configs;
        return c == null ? null : new ArrayList<String>(c.noPushGroups);
    }

    /** Turns the groups' offline pushes off (noPush) or on. */
    public void updatePushServiceForGroup(List<String> groupIds, boolean noPush) throws HyphenateException {
        configs = new EMPushConfigs(EMClient.strings(client.call("im/push", "groups", new org.json.JSONArray(groupIds), "noPush", noPush).optJSONArray("data")));
    }

    void clear() { configs = null; }
}
