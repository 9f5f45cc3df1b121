/*
 * Parsed reply of a profile request: a status code, a message and one DataBean per conversation.
 * Each DataBean also carries two local fields, a pin flag and the matching conversation, which are
 * filled in after parsing.
 */
package com.hyphenate.easeui.model;

import com.hyphenate.chat.EMConversation;

import java.util.List;

/**
 * getProfile 的返回：每个会话 id 一条昵称、头像和好友关系，按请求顺序排列
 */
public class UserProfileBean {
    private int retCode;
    private String message;
    private List<DataBean> data;

    public int getRetCode() {
        return retCode;
    }

    public String getMessage() {
        return message;
    }

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /**
     * One row of the reply. isTop and emConversation are transient, so serialization skips them;
     * they start as false and null and are set afterwards.
     */
    public static class DataBean {
        private String conversationId;
        private String nickName;
        private String headPath;
        private boolean isFriend;
        /** 置顶，本地设置 */
        public transient boolean isTop;
        /** 对应的本地会话，不参与解析 */
        private transient EMConversation emConversation;

        public String getConversationId() {
            return conversationId;
        }

        public void setConversationId(String conversationId) {
            this.conversationId = conversationId;
        }

        public String getNickName() {
            return nickName;
        }

        public String getHeadPath() {
            return headPath;
        }

        public boolean getIsFriend() {
            return isFriend;
        }

        public EMConversation getEmConversation() {
            return emConversation;
        }

        public void setEmConversation(EMConversation emConversation) {
            this.emConversation = emConversation;
        }
    }
}
