/*
 * Request body for changing the payment password: the old and new passwords plus an SMS code pair.
 */
package com.norlabex.weishuo.bean.request;

public class UpdatePayPasswordRequest {
    public String userId;
    public String payPassword;
    public String oldPayPassword;
    public String randomId;
    public String randomCode;
}
