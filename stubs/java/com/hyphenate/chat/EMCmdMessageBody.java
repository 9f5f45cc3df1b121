// Stand-in for the Hyphenate IM SDK's EMCmdMessageBody: a command message's action (not kept in conversations).
package com.hyphenate.chat;

import org.json.JSONException;
import org.json.JSONObject;

public class EMCmdMessageBody extends EMMessageBody {
    private final String action;

    public EMCmdMessageBody(String action) { this.action = action; }

    public String action() { return action; }

    void write(JSONObject o) throws JSONException { o.put("action", action); }
}
