// Stand-in for the Hyphenate IM SDK's EMMessage: one chat message with its body, attributes (which travel with
// it) and send state. Carried to the IM service, and through Intents (Parcelable), as JSON.
package com.hyphenate.chat;

import android.os.Parcel;
import android.os.Parcelable;
import com.hyphenate.EMCallBack;
import com.hyphenate.exceptions.HyphenateException;
import com.hyphenate.util.PathUtil;
import java.io.File;
import java.util.UUID;
import org.json.JSONException;
import org.json.JSONObject;

public class EMMessage implements Parcelable {
    public enum Type { TXT, IMAGE, VIDEO, LOCATION, VOICE, FILE, CMD }

    public enum ChatType { Chat, GroupChat, ChatRoom }

    public enum Direct { SEND, RECEIVE }

    public enum Status { SUCCESS, FAIL, INPROGRESS, CREATE }

    private String msgId, from, to;
    private long msgTime;
    private Type type;
    private ChatType chatType = ChatType.Chat;
    private Direct direct = Direct.SEND;
    volatile Status status = Status.CREATE;
    volatile boolean acked, unread;
    private EMMessageBody body;
    private JSONObject attrs = new JSONObject();
    volatile EMCallBack callback;

    private static EMMessage create(Type type, EMMessageBody body, String to) {
        EMMessage m = new EMMessage();
        m.msgId = UUID.randomUUID().toString();
        m.from = EMClient.getInstance().getCurrentUser();
        m.to = to;
        m.msgTime = System.currentTimeMillis();
        m.type = type;
        m.body = body;
        return m;
    }

    /** An empty message to send; its body and receiver are set next. */
    public static EMMessage createSendMessage(Type type) { return create(type, null, null); }

    public static EMMessage createTxtSendMessage(String content, String to) {
        return create(Type.TXT, new EMTextMessageBody(content), to);
    }

    /**
     * In this stub sendOriginal is ignored and the picture is carried as the given file, whereas
     * the SDK uses it to choose between sending the original picture and a compressed one.
     */
    public static EMMessage createImageSendMessage(String filePath, boolean sendOriginal, String to) {
        return create(Type.IMAGE, new EMImageMessageBody(filePath, null), to);
    }

    public static EMMessage createVideoSendMessage(String videoPath, String thumbPath, int timeLength, String to) {
        return create(Type.VIDEO, new EMVideoMessageBody(videoPath, null, thumbPath, null, timeLength), to);
    }

    public static EMMessage createFileSendMessage(String filePath, String to) {
        return create(Type.FILE, new EMFileMessageBody(filePath, null), to);
    }

    public static EMMessage createLocationSendMessage(double latitude, double longitude, String address, String to) {
        return create(Type.LOCATION, new EMLocationMessageBody(latitude, longitude, address), to);
    }

    public String getMsgId() { return msgId; }

    public String getFrom() { return from; }

    public String getTo() { return to; }

    public void setTo(String to) { this.to = to; }

    public long getMsgTime() { return msgTime; }

    public Type getType() { return type; }

    public ChatType getChatType() { return chatType; }

    public void setChatType(ChatType chatType) { this.chatType = chatType; }

    public Direct direct() { return direct; }

    public Status status() { return status; }

    public boolean isAcked() { return acked; }

    public EMMessageBody getBody() { return body; }

    public void addBody(EMMessageBody body) { this.body = body; }

    public void setMessageStatusCallback(EMCallBack callback) { this.callback = callback; }

    public synchronized void setAttribute(String key, String value) { put(key, value); }

    public synchronized void setAttribute(String key, boolean value) { put(key, value); }

    public synchronized void setAttribute(String key, int value) { put(key, value); }

    public synchronized String getStringAttribute(String key) throws HyphenateException {
        if (!attrs.has(key)) throw new HyphenateException(EMClient.GENERAL_ERROR, "attribute " + key + " not found");
        return attrs.optString(key);
    }

    public synchronized String getStringAttribute(String key, String defaultValue) { return attrs.has(key) ? attrs.optString(key) : defaultValue; }

    public synchronized boolean getBooleanAttribute(String key, boolean defaultValue) { return attrs.optBoolean(key, defaultValue); }

    public synchronized int getIntAttribute(String key, int defaultValue) { return attrs.optInt(key, defaultValue); }

    private void put(String key, Object value) {
        try {
            attrs.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** The conversation this message belongs to, seen from the logged-in user. */
    String conversationId() { return chatType == ChatType.Chat && direct == Direct.RECEIVE ? from : to; }

    EMConversation.EMConversationType conversationType() { return EMConversation.EMConversationType.valueOf(chatType.name()); }

    synchronized JSONObject toJson() {
        try {
            JSONObject b = new JSONObject();
            body.write(b);
            return new JSONObject().put("id", msgId).put("from", from).put("to", to).put("time", msgTime).put("type", type.name())
                    .put("chatType", chatType.name()).put("status", status.name()).put("acked", acked).put("unread", unread)
                    .put("attrs", new JSONObject(attrs.toString())).put("body", b);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A message as the IM service or a Parcel carries it; a received file's local path is where it downloads to. */
    static EMMessage fromJson(JSONObject o) throws JSONException {
        EMMessage m = new EMMessage();
        m.msgId = o.getString("id");
        m.from = o.optString("from", null);
        m.to = o.getString("to");
        m.msgTime = o.optLong("time");
        m.type = Type.valueOf(o.getString("type"));
        m.chatType = ChatType.valueOf(o.getString("chatType"));
        m.status = Status.valueOf(o.optString("status", "SUCCESS"));
        m.acked = o.optBoolean("acked");
        m.unread = o.optBoolean("unread");
        m.attrs = o.optJSONObject("attrs") != null ? o.getJSONObject("attrs") : new JSONObject();
        m.direct = m.from != null && !m.from.equals(EMClient.getInstance().getCurrentUser()) ? Direct.RECEIVE : Direct.SEND;
        JSONObject b = o.getJSONObject("body");
        String local = b.optString("localUrl", null), remote = b.optString("remoteUrl", null);
        if (m.direct == Direct.RECEIVE && remote != null)
            local = new File(new File(PathUtil.getInstance().getImagePath(), m.msgId), android.net.Uri.decode(remote.substring(remote.lastIndexOf('/') + 1)).replaceFirst("^[0-9a-f]{16}_(?=.)", "")).getPath();
        if (m.type == Type.TXT) m.body = new EMTextMessageBody(b.optString("text"));
        else if (m.type == Type.IMAGE) m.body = new EMImageMessageBody(local, remote);
        else if (m.type == Type.VIDEO)
            m.body = new EMVideoMessageBody(local, remote, b.optString("thumbLocal", null), b.optString("thumbnailUrl", null), b.optInt("length"));
        else if (m.type == Type.FILE) m.body = new EMFileMessageBody(local, remote);
        else if (m.type == Type.CMD) m.body = new EMCmdMessageBody(b.optString("action"));
        else if (m.type == Type.LOCATION) m.body = new EMLocationMessageBody(b.optDouble("lat"), b.optDouble("lng"), b.optString("address"));
        else throw new JSONException("unsupported message type " + m.type);
        return m;
    }

    public int describeContents() { return 0; }

    public void writeToParcel(Parcel dest, int flags) { dest.writeString(toJson().toString()); }

    public static final Creator<EMMessage> CREATOR = new Creator<EMMessage>() {
        public EMMessage createFromParcel(Parcel source) {
            try {
                return fromJson(new JSONObject(source.readString()));
            } catch (JSONException e) {
                throw new IllegalArgumentException(e);
            }
        }

        public EMMessage[] newArray(int size) { return new EMMessage[size]; }
    };
}
