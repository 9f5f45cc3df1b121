// Stand-in for the Hyphenate IM SDK's EMConversation: one conversation of the logged-in user, with its
// messages (oldest first). Changes go to the user's message store on the IM service (the SDK's local database).
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {
    public enum EMConversationType { Chat, GroupChat, ChatRoom }

    private final EMClient client;
    private final String id;
    private final EMConversationType type;
    private final List<EMMessage> messages = new ArrayList<EMMessage>();

    EMConversation(EMClient client, String id, EMConversationType type) {
        this.client = client;
        this.id = id;
        this.type = type == null ? EMConversationType.Chat : type;
    }

    public String conversationId() { return id; }

    public EMConversationType getType() { return type; }

    public boolean isGroup() { return type != EMConversationType.Chat; }

    /** A copy of the messages, oldest first. */
    public synchronized List<EMMessage> getAllMessages() { return new ArrayList<EMMessage>(messages); }

    /** Up to pageSize messages older than startMsgId (older than all when it is null or unknown). */
    public synchronized List<EMMessage> loadMoreMsgFromDB(String startMsgId, int pageSize) {
        int end = indexOf(startMsgId);
        if (end < 0) end = messages.size();
        return new ArrayList<EMMessage>(messages.subList(Math.max(0, end - pageSize), end));
    }

    public synchronized EMMessage getLastMessage() { return messages.isEmpty() ? null : messages.get(messages.size() - 1); }

    public synchronized int getUnreadMsgCount() {
        int n = 0;
        for (EMMessage m : messages) if (m.unread) n++;
        return n;
    }

    public synchronized void markAllMessagesAsRead() {
        for (EMMessage m : messages) m.unread = false;
    }

    public void removeMessage(String msgId) {
        synchronized (this) {
            int i = indexOf(msgId);
            if (i >= 0) messages.remove(i);
        }
        store("remove", "msgId", msgId);
    }

    public void clearAllMessages() {
        synchronized (this) { messages.clear(); }
        store("clear");
    }

    /** Replaces the stored message with the same id by this one (its attributes, say). */
    public boolean updateMessage(EMMessage message) {
        synchronized (this) {
            int i = indexOf(message.getMsgId());
            if (i < 0) return false;
            messages.set(i, message);
        }
        store("update", "msg", message.toJson());
        return true;
    }

    /** Adds a message unless one with its id is here already. */
    synchronized void add(EMMessage m) {
        if (indexOf(m.getMsgId()) < 0) messages.add(m);
    }

    /** Puts a message in place of the one with its id, or adds it. */
    synchronized void put(EMMessage m) {
        int i = indexOf(m.getMsgId());
        if (i < 0) messages.add(m);
        else messages.set(i, m);
    }

    synchronized EMMessage find(String msgId) {
        int i = indexOf(msgId);
        return i < 0 ? null : messages.get(i);
    }

    private int indexOf(String msgId) {
        for (int i = 0; i < messages.size(); i++) if (messages.get(i).getMsgId().equals(msgId)) return i;
        return -1;
    }

    /** Sends a change of this conversation to the user's store, after the sends and changes before it. */
    void store(final String op, final Object... kv) {
        final String token = client.token();
        if (token == null) return;
        client.worker.execute(new Runnable() {
            public void run() {
                Object[] args = new Object[kv.length + 6];
                args[0] = "token"; args[1] = token; args[2] = "op"; args[3] = op; args[4] = "conv"; args[5] = id;
                System.arraycopy(kv, 0, args, 6, kv.length);
                try {
                    client.call("im/store", args);
                } catch (Exception e) {
                    android.util.Log.w("EMConversation", op + ": " + e.getMessage());
                }
            }
        });
    }
}
