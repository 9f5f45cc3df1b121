/*
 * Response model for one user's detail: a return code, a message and a data object with public id,
 * avatar, nickname, code, remark, source and friendship fields; getters cover only data, headPath
 * and nickName.
 */
package com.norlabex.weishuo.bean;

/**
 * 好友详情接口（getFriendUserDetail）返回
 */
public class FriendUserdetail {
    public int retCode;
    public String message;
    public DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        public String userId;
        public String headPath;
        public String nickName;
        public String wesayCode;
        public String remarkName;
        /**
         * 好友来源，为空时由页面按 fromType 拼出
         */
        public String source = "";
        /**
         * 是否已是好友
         */
        public boolean isFriend;

        public String getHeadPath() {
            return headPath;
        }

        public String getNickName() {
            return nickName;
        }
    }
}
