/*
 * Request body with a user id and a payment password, each read and written through a getter and
 * setter.
 */
package com.norlabex.weishuo.bean.request;

/**
 * 校验支付密码
 */
public class CheckPayPwdRequest {
    private String userId;
    private String payPassword;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getPayPassword() {
        return payPassword;
    }

    public void setPayPassword(String payPassword) {
        this.payPassword = payPassword;
    }
}
