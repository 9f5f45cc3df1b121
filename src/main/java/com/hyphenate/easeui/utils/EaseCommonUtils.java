/*
 * Static helpers that map the screen-level integer chat type onto the SDK's conversation and
 * message types. They also turn a message into the one-line preview text.
 */
package com.hyphenate.easeui.utils;

import android.content.Context;

import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;

/**
 * 聊天类型换算和消息摘要
 */
public class EaseCommonUtils {
    /**
     * 页面用的 chatType：1 单聊，2 群聊，3 聊天室
     */
    public static EMConversation.EMConversationType getConversationType(int chatType) {
        // Any value other than 1 or 2, including 0 or negatives, falls through to ChatRoom.
        if (chatType == 1) return EMConversation.EMConversationType.Chat;
        if (chatType == 2) return EMConversation.EMConversationType.GroupChat;
        return EMConversation.EMConversationType.ChatRoom;
    }

    public static EMMessage.ChatType getChatType(int chatType) {
        // Same mapping as getConversationType but for message chat types: for example, 2 gives
        // GroupChat and 5 gives ChatRoom.
        if (chatType == 1) return EMMessage.ChatType.Chat;
        if (chatType == 2) return EMMessage.ChatType.GroupChat;
        return EMMessage.ChatType.ChatRoom;
    }

    /**
     * 会话列表和通知里显示的一行摘要
     */
    public static String getMessageDigest(EMMessage message, Context context) {
        switch (message.getType()) {
            case IMAGE:
                return "[图片]";
            case VIDEO:
                return "[视频]";
            case FILE:
                return "[文件]";
            case LOCATION:
                return "[位置]";
            case TXT:
                // Text messages may carry custom attributes; red packet, transfer and business
                // card are checked in that order before falling back to the plain text body. So a
                // message with type "redpack" is summarised as a red packet even if MessType is
                // also set.
                String type = message.getStringAttribute("type", "");
                if ("redpack".equals(type)) return "[红包] " + message.getStringAttribute("title", "");
                if ("transfer".equals(type)) return "[转账]";
                if ("MyCard".equals(message.getStringAttribute("MessType", ""))) return "[个人名片]";
                return ((EMTextMessageBody) message.getBody()).getMessage();
            // Any other message type gets an empty summary.
            default:
                return "";
        }
    }
}
