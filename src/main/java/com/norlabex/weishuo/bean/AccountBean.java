/*
 * Field-for-field model of the login response: a return code, a message and a nested data object
 * with public account, payment, profile and link fields.
 */
package com.norlabex.weishuo.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 登录接口返回
 */
public class AccountBean {
    public int retCode;
    public String message;
    public DataBean data;

    public static class DataBean {
        public String uid;
        public String username;
        public String token;
        public String base64Pwd;
        public String payPassword;
        /**
         * isHavePayPassword is a String, not a boolean, so callers compare its text rather than
         * test it as a flag.
         */
        public String isHavePayPassword;
        public String headPath;
        public String qrCodePath;
        public String mobile;
        public String nickname;
        public String idNumber;
        public String realName;
        public String wesayCode;
        public String orderUrl;
        public String shopUrl;
        public String facePath;
        /**
         * 屏蔽了消息的用户 id 和群 id
         */
        public List<String> shieldList = new ArrayList<>();
    }
}
