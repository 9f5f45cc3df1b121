// Stand-in for the Hyphenate IM SDK's EMChatManager: the logged-in user's conversations (loaded from the user's
// store on stubs/server's IM service), sending, and delivery of what the poll brings to the message listeners.
package com.hyphenate.chat;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMMessageListener;
import com.hyphenate.exceptions.HyphenateException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EMChatManager {
    private final EMClient client;
    private final Map<String, EMConversation> conversations = new LinkedHashMap<String, EMConversation>();
    private final List<EMMessageListener> listeners = new CopyOnWriteArrayList<EMMessageListener>();

    EMChatManager(EMClient client) { this.client = client; }

    /** Loads the user's conversations and their messages from the server; keeps what is loaded when the call fails. */
    public void loadAllConversations() {
        if (client.token() == null) { clear(); return; }
        try {
            JSONArray list = client.call("im/conversations").getJSONArray("data");
            Map<String, EMConversation> loaded = new LinkedHashMap<String, EMConversation>();
            for (int i = 0; i < list.length(); i++) {
                JSONObject o = list.getJSONObject(i);
                EMConversation c = new EMConversation(client, o.getString("id"), EMConversation.EMConversationType.valueOf(o.getString("type")));
                JSONArray msgs = o.getJSONArray("messages");
                for (int j = 0; j < msgs.length(); j++) c.add(EMMessage.fromJson(msgs.getJSONObject(j)));
                loaded.put(c.conversationId(), c);
            }
            synchronized (this) { // what arrived meanwhile stays, as the same objects
                for (EMConversation old : conversations.values()) {
                    EMConversation c = loaded.get(old.conversationId());
                    if (c == null) loaded.put(old.conversationId(), old);
                    else for (EMMessage m : old.getAllMessages()) c.put(m);
                }
                conversations.clear();
                conversations.putAll(loaded);
            }
        } catch (Exception e) {
            android.util.Log.w("EMChatManager", "loadAllConversations: " + e.getMessage());
        }
    }

    public synchronized Map<String, EMConversation> getAllConversations() {
        return new LinkedHashMap<String, EMConversation>(conversations);
    }

    public EMConversation getConversation(String id, EMConversation.EMConversationType type) { return getConversation(id, type, false); }

    public synchronized EMConversation getConversation(String id, EMConversation.EMConversationType type, boolean createIfNotExists) {
        EMConversation c = conversations.get(id);
        if (c == null && createIfNotExists && id != null) conversations.put(id, c = new EMConversation(client, id, type));
        return c;
    }

    /** Removes the conversation; with deleteMessages its messages leave the user's store too. */
    public boolean deleteConversation(String id, boolean deleteMessages) {
        EMConversation c;
        synchronized (this) { c = conversations.remove(id); }
        if (c != null && deleteMessages) c.store("drop");
        return c != null;
    }

    public synchronized int getUnreadMessageCount() {
        int n = 0;
        for (EMConversation c : conversations.values()) n += c.getUnreadMsgCount();
        return n;
    }

    public synchronized EMMessage getMessage(String msgId) {
        for (EMConversation c : conversations.values()) {
            EMMessage m = c.find(msgId);
            if (m != null) return m;
        }
        return null;
    }

    public boolean updateMessage(EMMessage message) {
        EMConversation c = getConversation(message.conversationId(), message.conversationType(), false);
        return c != null && c.updateMessage(message);
    }

    /** Keeps a message in its conversation and the user's store without sending it. */
    public void saveMessage(EMMessage message) {
        if (message.status == EMMessage.Status.CREATE) message.status = EMMessage.Status.SUCCESS;
        conversation(message).add(message);
        conversation(message).store("save", "msg", message.toJson());
    }

    /** Adds the message to its conversation and sends it in the background (files first); the status callback tells the result. */
    public void sendMessage(final EMMessage message) {
        message.status = EMMessage.Status.INPROGRESS;
        if (message.getType() != EMMessage.Type.CMD) conversation(message).add(message);
        client.worker.execute(new Runnable() {
            public void run() {
                EMCallBack cb = message.callback;
                try {
                    if (message.getBody() instanceof EMFileMessageBody) ((EMFileMessageBody) message.getBody()).upload(client);
                    client.call("im/send", "msg", message.toJson());
                } catch (HyphenateException e) {
                    message.status = EMMessage.Status.FAIL;
                    if (cb != null) cb.onError(e.getErrorCode(), e.getMessage());
                    return;
                }
                message.status = EMMessage.Status.SUCCESS;
                if (cb != null) cb.onSuccess();
            }
        });
    }

    /** Fetches a received message's file to its local path, in the background; the status callback tells the result. */
    public void downloadAttachment(final EMMessage message) {
        new Thread(new Runnable() {
            public void run() {
                EMCallBack cb = message.callback;
                try {
                    if (!(message.getBody() instanceof EMFileMessageBody)) throw new HyphenateException(EMClient.GENERAL_ERROR, "no attachment");
                    EMFileMessageBody body = (EMFileMessageBody) message.getBody();
                    client.download(body.getRemoteUrl(), body.getLocalUrl());
                } catch (HyphenateException e) {
                    if (cb != null) cb.onError(e.getErrorCode(), e.getMessage());
                    return;
                }
                if (cb != null) {
                    cb.onProgress(100, "");
                    cb.onSuccess();
                }
            }
        }, "EMChatManager-download").start();
    }

    /** Tells the sender that its message has been read. */
    public void ackMessageRead(String to, String messageId) throws HyphenateException {
        client.call("im/ack", "to", to, "msgId", messageId);
        EMMessage m = getMessage(messageId);
        if (m != null) m.acked = true;
    }

    public void addMessageListener(EMMessageListener listener) { listeners.add(listener); }

    public void removeMessageListener(EMMessageListener listener) { listeners.remove(listener); }

    private EMConversation conversation(EMMessage m) { return getConversation(m.conversationId(), m.conversationType(), true); }

    /** Takes what a poll brought: messages join their conversations unread (commands do not), receipts mark ours read. */
    void deliver(JSONArray items) throws JSONException {
        List<EMMessage> received = new ArrayList<EMMessage>(), cmds = new ArrayList<EMMessage>(), read = new ArrayList<EMMessage>();
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            String kind = item.getString("kind");
            if (kind.equals("msg")) {
                EMMessage m = EMMessage.fromJson(item.getJSONObject("msg"));
                m.status = EMMessage.Status.SUCCESS;
                if (m.getType() == EMMessage.Type.CMD) { cmds.add(m); continue; }
                m.unread = true;
                conversation(m).add(m);
                received.add(m);
            } else if (kind.equals("read")) {
                EMMessage m = getMessage(item.getString("msgId"));
                if (m != null) {
                    m.acked = true;
                    read.add(m);
                }
            } else if (kind.equals("contact")) client.contactManager().onEvent(item);
            else client.groupManager().onEvent(item);
        }
        for (EMMessageListener l : listeners) {
            if (!received.isEmpty()) l.onMessageReceived(received);
            if (!cmds.isEmpty()) l.onCmdMessageReceived(cmds);
            if (!read.isEmpty()) l.onMessageRead(read);
        }
    }

    synchronized void clear() { conversations.clear(); }
}
