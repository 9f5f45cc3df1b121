// Stand-in for the Hyphenate IM SDK's EMFileMessageBody: a body with a file (a plain file message's body, and
// the base of pictures and videos), kept at a local path and, once sent, at a remote URL on the IM service.
package com.hyphenate.chat;

import org.json.JSONException;
import org.json.JSONObject;

public class EMFileMessageBody extends EMMessageBody {
    String localUrl, remoteUrl;

    EMFileMessageBody(String localUrl, String remoteUrl) {
        this.localUrl = localUrl;
        this.remoteUrl = remoteUrl;
    }

    public String getLocalUrl() { return localUrl; }

    public String getRemoteUrl() { return remoteUrl; }

    /** Uploads what is not yet on the service. */
    void upload(EMClient client) throws com.hyphenate.exceptions.HyphenateException {
        if (remoteUrl == null || remoteUrl.isEmpty()) remoteUrl = client.upload(localUrl);
    }

    void write(JSONObject o) throws JSONException { o.put("localUrl", localUrl).put("remoteUrl", remoteUrl); }
}
