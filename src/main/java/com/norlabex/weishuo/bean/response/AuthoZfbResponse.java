/*
 * Result code plus data carrying the bound Alipay account name in orderString.
 */
package com.norlabex.weishuo.bean.response;

/**
 * 支付宝授权绑定返回，orderString 为绑定的支付宝账号名
 */
public class AuthoZfbResponse {
    public int retCode;
    public DataBean data;

    public static class DataBean {
        public String orderString;
    }
}
