/*
 * Response whose data is a list of entries, each with a username, a nickname and an avatar path.
 */
package com.norlabex.weishuo.bean;

import java.util.List;

/**
 * 会话 id 换头像昵称（convertConversation）的返回
 */
public class UserAdartNickBean {
    public int retCode;
    public String message;
    public List<DataBean> data;

    public static class DataBean {
        public String userName;
        public String nickName;
        public String headPath;
    }
}
