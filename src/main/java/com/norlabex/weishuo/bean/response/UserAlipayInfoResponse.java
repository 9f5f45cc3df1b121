/*
 * Bound Alipay account; payAccount defaults to an empty string, which matches the unbound case.
 */
package com.norlabex.weishuo.bean.response;

/**
 * 已绑定的支付宝：payAccount 为空表示未绑定
 */
public class UserAlipayInfoResponse {
    public int retCode;
    public String message;
    public DataBean data;

    public static class DataBean {
        public String payAccount = "";
        public String payNickName;
    }
}
