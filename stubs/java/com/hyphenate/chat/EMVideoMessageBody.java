// Stand-in for the Hyphenate IM SDK's EMVideoMessageBody: a video file with its thumbnail picture and length.
package com.hyphenate.chat;

import com.hyphenate.exceptions.HyphenateException;
import org.json.JSONException;
import org.json.JSONObject;

public class EMVideoMessageBody extends EMFileMessageBody {
    String thumbLocal, thumbnailUrl;
    int length;

    EMVideoMessageBody(String localUrl, String remoteUrl, String thumbLocal, String thumbnailUrl, int length) {
        super(localUrl, remoteUrl);
        this.thumbLocal = thumbLocal;
        this.thumbnailUrl = thumbnailUrl;
        this.length = length;
    }

    /** The thumbnail picture on this device. */
    public String getLocalThumb() { return thumbLocal; }

    /** The video's length as the sender gave it. */
    public int getDuration() { return length; }

    /** The thumbnail's URL on the IM service. */
    public String getThumbnailUrl() { return thumbnailUrl; }

    void upload(EMClient client) throws HyphenateException {
        super.upload(client);
        if ((thumbnailUrl == null || thumbnailUrl.isEmpty()) && thumbLocal != null && new java.io.File(thumbLocal).isFile())
            thumbnailUrl = client.upload(thumbLocal);
    }

    void write(JSONObject o) throws JSONException {
        super.write(o);
        o.put("thumbLocal", thumbLocal).put("thumbnailUrl", thumbnailUrl).put("length", length);
    }
}
