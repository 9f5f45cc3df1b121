// Stand-in for the Hyphenate IM SDK's EMContactManager: the logged-in user's contacts and blacklist, kept by
// stubs/server's IM service.
package com.hyphenate.chat;

import com.hyphenate.EMContactListener;
import com.hyphenate.exceptions.HyphenateException;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;

public class EMContactManager {
    private final EMClient client;
    private List<String> blacklist = new ArrayList<String>();
    private volatile EMContactListener listener;

    EMContactManager(EMClient client) { this.client = client; }

    /** Asks the user to become a contact. */
    public void addContact(String username, String reason) throws HyphenateException {
        client.call("im/contacts", "op", "add", "username", username, "reason", reason);
    }

    /** Accepts the user's request: each becomes the other's contact. */
    public void acceptInvitation(String username) throws HyphenateException { op("accept", username); }

    public void declineInvitation(String username) throws HyphenateException { op("decline", username); }

    public void deleteContact(String username) throws HyphenateException { op("delete", username); }

    public List<String> getAllContactsFromServer() throws HyphenateException {
        return EMClient.strings(client.call("im/contacts", "op", "list").optJSONArray("data"));
    }

    /** The users whose messages this user refuses; the last known list when the service cannot be reached. */
    public List<String> getBlackListUsernames() {
        try {
            List<String> l = EMClient.strings(client.call("im/contacts", "op", "black").optJSONArray("data"));
            synchronized (this) { blacklist = l; }
        } catch (HyphenateException e) {
            android.util.Log.w("EMContactManager", "blacklist: " + e.getMessage());
        }
        synchronized (this) { return new ArrayList<String>(blacklist); }
    }

    private void op(String op, String username) throws HyphenateException { client.call("im/contacts", "op", op, "username", username); }

    public void setContactListener(EMContactListener listener) { this.listener = listener; }

    void onEvent(JSONObject e) {
        if (listener != null) listener.onContactInvited(e.optString("user"), e.optString("reason"));
    }

    synchronized void clear() { blacklist = new ArrayList<String>(); }
}
