/*
 * Friend request list: a result code and a list of requests, each with sender, nickname, avatar,
 * message, source, status and creation time. Status is the only field with a setter, so a handled
 * request can be updated in place without reloading the list.
 */
package com.norlabex.weishuo.bean.response;

import java.io.Serializable;
import java.util.List;

/**
 * 好友申请列表
 */
public class FriendUserApplyListResponse {
    private int retCode;
    private List<DataBean> data;

    public int getRetCode() {
        return retCode;
    }

    public List<DataBean> getData() {
        return data;
    }

    /**
     * 作为 Intent 参数传给 NewFriendDetailActivity，所以可序列化
     */
    public static class DataBean implements Serializable {
        private String id;
        /**
         * 申请人的用户名（手机号）
         */
        private String sender;
        private String nickname;
        private String headUrl;
        /**
         * 验证消息
         */
        private String message;
        private String source;
        /**
         * 0 未处理，1 已同意，2 已拒绝，3 已过期
         */
        private String status;
        private String createTime;

        public String getId() {
            return id;
        }

        public String getSender() {
            return sender;
        }

        public String getNickname() {
            return nickname;
        }

        public String getHeadUrl() {
            return headUrl;
        }

        public String getMessage() {
            return message;
        }

        public String getSource() {
            return source;
        }

        public String getStatus() {
            return status;
        }

        /**
         * Sets the status code in place, e.g. "1" for accepted or "2" for refused, using the codes
         * listed on the field.
         */
        public void setStatus(String status) {
            this.status = status;
        }

        public String getCreateTime() {
            return createTime;
        }
    }
}
