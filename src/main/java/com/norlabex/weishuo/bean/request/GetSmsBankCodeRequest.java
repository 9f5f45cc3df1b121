/*
 * Request body of public strings for the bank-card SMS code request.
 */
package com.norlabex.weishuo.bean.request;

/**
 * 绑卡短信验证码：phone 和 bankPhone 都是银行预留手机号，userName 是账号手机号
 */
public class GetSmsBankCodeRequest {
    public String bankNo;
    public String bankName;
    public String phone;
    public String bankPhone;
    public String userName;
}
