/*
 * Marks text messages as DING with a boolean attribute and sends one read acknowledgement for each
 * received DING message. Sent acknowledgements are remembered by message id in a preference file
 * kept per current user. The delete methods clear these records for a single message or a whole
 * conversation.
 */
package com.hyphenate.easeui.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;

/**
 * DING 消息：要求已读回执的通知。收到的人看到后回一次已读回执（只回一次，按当前用户记下），
 * 发送方的消息行据 isAcked 显示已读；删消息或会话时一并删掉这些记录。
 */
public class EaseDingMessageHelper {
    private static final String KEY_DING = "em_ding";
    private static EaseDingMessageHelper instance;

    public static synchronized EaseDingMessageHelper get() {
        if (instance == null) instance = new EaseDingMessageHelper();
        return instance;
    }

    public EMMessage createDingMessage(String to, String content) {
        EMMessage message = EMMessage.createTxtSendMessage(content, to);
        message.setAttribute(KEY_DING, true);
        return message;
    }

    public boolean isDingMessage(EMMessage message) {
        return message.getBooleanAttribute(KEY_DING, false);
    }

    /**
     * 收到的 DING 消息显示出来后回执一次（在后台线程发出）
     */
    public synchronized void sendAck(final EMMessage message) {
        if (message.direct() != EMMessage.Direct.RECEIVE || !isDingMessage(message)) return;
        // Already acknowledged, so showing the message again sends nothing.
        if (prefs().getBoolean(message.getMsgId(), false)) return;
        // Marked before the send starts, so a second call during the send does not send again.
        prefs().edit().putBoolean(message.getMsgId(), true).apply();
        new Thread(() -> {
            try {
                EMClient.getInstance().chatManager().ackMessageRead(message.getFrom(), message.getMsgId());
            } catch (Exception e) {
                // A failed send removes the mark, so a later call can try again.
                prefs().edit().remove(message.getMsgId()).apply();
            }
        }).start();
    }

    public synchronized void delete(EMMessage message) {
        prefs().edit().remove(message.getMsgId()).apply();
    }

    public synchronized void delete(EMConversation conversation) {
        for (EMMessage message : conversation.getAllMessages()) delete(message);
    }

    private SharedPreferences prefs() {
        // The file name includes the current user, so different users' records stay apart.
        return EMClient.getInstance().getContext().getSharedPreferences("ease_ding_" + EMClient.getInstance().getCurrentUser(), Context.MODE_PRIVATE);
    }
}
