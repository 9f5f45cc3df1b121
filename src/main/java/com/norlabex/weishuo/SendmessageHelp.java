/*
 * Builds Hyphenate chat text messages for recall, transfer, red-packet and group-tip events, tags
 * them with custom attributes and sends them along one shared path. Each public builder creates a
 * text message whose body is the visible text and attaches its event-specific attributes. It then
 * hands the message to sendMessage, which adds the sender's avatar and nickname from UserInfo,
 * sets the SDK chat type and sends. The only shared state is the lazily created singleton, reached
 * through getInstance.
 */
package com.norlabex.weishuo;

import android.text.TextUtils;

import com.norlabex.weishuo.bean.UserInfo;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;

public class SendmessageHelp {

    /**
     * Created on the first getInstance call and then reused; the helper holds no other state.
     */
    private static SendmessageHelp instance;

    private SendmessageHelp() {

    }

    /**
     * Synchronized so two threads calling at once cannot each create their own instance.
     */
    public synchronized static SendmessageHelp getInstance() {
        if (instance == null) {
            instance = new SendmessageHelp();
        }
        return instance;
    }

    /**
     * The body and the textdetal attribute carry the same notice text, which starts with the
     * current user's nickname; recall_id carries the caller's id for the recalled message.
     */
    public void sendRecallMessage(String contactId, int chatType, String recallId) {
        String textdetal = UserInfo.getInstance().getNickname() + "撤回了一条消息";
        EMMessage message = EMMessage.createTxtSendMessage(textdetal, contactId);
        message.setAttribute("MessType", "groupTip");
        message.setAttribute("is_recall", true);
        message.setAttribute("recall_id", recallId);
        message.setAttribute("textdetal", textdetal);
        sendMessage(message, chatType);
    }

    /**
     * Always sent as a single chat, since type 1 falls to the default branch, with redstatu 1
     * marking the transfer named by transferId as received.
     */
    public void sendTransferStateUpdateMessage(String username, String content, String title, String transferId, String messageId) {
        EMMessage message = EMMessage.createTxtSendMessage("你的转账已被领取", username);
        message.setAttribute("transfer_is_update", true);
        message.setAttribute("transfer_id", transferId);
        message.setAttribute("message_id", messageId);
        message.setAttribute("type", "transfer");
        message.setAttribute("remark", content);
        //redstatu  0 :待领取 1:已领取
        message.setAttribute("redstatu", "1");
        message.setAttribute("title", title);
        sendMessage(message, 1);
    }

    public void sendForbiddeMessage(String textdetal, String username, int chatType) {
        EMMessage message = EMMessage.createTxtSendMessage(textdetal, username);
        message.setAttribute("MessType", "groupTip");
        message.setAttribute("textdetal", textdetal);
        sendMessage(message, chatType);
    }

    public void sendAddFriendTipMessage(String textdetal, String toChatUsername, String nickname, int chatType) {
        EMMessage message = EMMessage.createTxtSendMessage(textdetal, toChatUsername);
        message.setAttribute("MessType", "groupTip");
        message.setAttribute("textdetal", textdetal);
        message.setAttribute("nickname", nickname);
        sendMessage(message, chatType);
    }

    /**
     * Each optional append text is attached with its color type only when non-empty, so a null or
     * empty appendTwo leaves both appendTwo keys off the message.
     */
    public void sendInviteTipMessage(String textdetal, String toChatUsername, int chatType, String append, String appendTwo, int appendColorType, int appendTwoColorType) {
        EMMessage message = EMMessage.createTxtSendMessage(textdetal, toChatUsername);
        message.setAttribute("MessType", "groupTip");
        message.setAttribute("textdetal", textdetal);
        if (!TextUtils.isEmpty(append)) {
            message.setAttribute("append", append);
            message.setAttribute("appendColorType", appendColorType);
        }
        if (!TextUtils.isEmpty(appendTwo)) {
            message.setAttribute("appendTwo", appendTwo);
            message.setAttribute("appendTwoColorType", appendTwoColorType);
        }

        sendMessage(message, chatType);
    }

    /**
     * Returns the sent message so the caller can keep it; redstatu 0 marks the transfer as
     * pending, and the title is the amount after a yuan sign, e.g. money "12.5" gives "¥12.5".
     */
    public EMMessage sendTransferMessage(String username, String money, String content, String transfer_id, String who) {
        EMMessage message = EMMessage.createTxtSendMessage("[转账]", username);
        message.setAttribute("type", "transfer");
        message.setAttribute("transfer_id", transfer_id);
        message.setAttribute("remark", content);
        message.setAttribute("title", "¥" + money);
        //redstatu  0 :待领取 1:已领取
        message.setAttribute("redstatu", "0");
        message.setAttribute("who", who);
        message.setAttribute("issend", "0");
        sendMessage(message, 1);
        return message;
    }

    /**
     * The chat type is stored as an attribute as well as used to set the SDK chat type, and the
     * returned object is the same message handed to the SDK.
     */
    public EMMessage sendRedPackTipMessage(String sendId, String redPackId, String textdetal, String username, int chatType, String who, String who_id, int listId, int selectCount, String message_id) {
        EMMessage message = EMMessage.createTxtSendMessage(textdetal, username);
        message.setAttribute("MessType", "groupTip");
        message.setAttribute("textdetal", textdetal);
        message.setAttribute("isRedPack", true);
        message.setAttribute("sendId", sendId);
        message.setAttribute("redPackId", redPackId);
        message.setAttribute("people", who);
        message.setAttribute("chatType", chatType);
        message.setAttribute("message_id", message_id);
        sendMessage(message, chatType);
        return message;
    }

    // chatType: 2 = group chat, 3 = chat room, anything else = single chat
    protected void sendMessage(EMMessage message, int chatType) {
        // A null message is dropped without sending or throwing.
        if (message == null) {
            return;
        }

        // Avatar and nickname are read from UserInfo at send time, so each message routed through
        // here carries the profile current when it is sent.
        message.setAttribute("fromhead", UserInfo.getInstance().getFaceUrl());
        message.setAttribute("fromnick", UserInfo.getInstance().getNickname());
        if (chatType == 2) {
            message.setChatType(EMMessage.ChatType.GroupChat);
        } else if (chatType == 3) {
            message.setChatType(EMMessage.ChatType.ChatRoom);
        } else {
            message.setChatType(EMMessage.ChatType.Chat);
        }
        EMClient.getInstance().chatManager().sendMessage(message);
    }

}
