/*
 * Request body for resetting the payment password, with the new password and an SMS code pair.
 */
package com.norlabex.weishuo.bean.request;

public class FindPayPwdRequest {
    public String userId;
    public String payPassword;
    public String randomId;
    public String randomCode;
}
