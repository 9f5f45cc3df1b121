// Stand-in for the Hyphenate IM SDK's EMTextMessageBody: a text message's text.
package com.hyphenate.chat;

import org.json.JSONException;
import org.json.JSONObject;

public class EMTextMessageBody extends EMMessageBody {
    private final String message;

    public EMTextMessageBody(String message) { this.message = message; }

    public String getMessage() { return message; }

    void write(JSONObject o) throws JSONException { o.put("text", message); }
}
