// Stand-in for the Hyphenate IM SDK's EMMessageBody: the content of a message, by type.
package com.hyphenate.chat;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class EMMessageBody {
    abstract void write(JSONObject o) throws JSONException;
}
