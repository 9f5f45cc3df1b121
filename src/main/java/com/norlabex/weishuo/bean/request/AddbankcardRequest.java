/*
 * Request body of public string fields; note that userName and phone hold different phone numbers.
 */
package com.norlabex.weishuo.bean.request;

/**
 * 添加银行卡：userName 是账号手机号，phone 是银行预留手机号，randomId/randomCode 为短信验证码
 */
public class AddbankcardRequest {
    public String userName;
    public String realName;
    public String bankName;
    public String bankNo;
    public String bankType;
    public String randomId;
    public String phone;
    public String randomCode;
}
