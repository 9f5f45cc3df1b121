/*
 * Result code plus the authorization string in data.orderString.
 */
package com.norlabex.weishuo.bean.response;

/**
 * 支付宝授权参数，orderString 交给 AuthTask
 */
public class UserAuthInfoStrResponse {
    public int retCode;
    public DataBean data;

    public static class DataBean {
        public String orderString;
    }
}
