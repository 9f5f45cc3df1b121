/*
 * Withdrawal request body of public strings; the amount and the account type are also text.
 */
package com.norlabex.weishuo.bean.response;

/**
 * 申请提现：accountType 0 银行卡（cashAccount 为 bankId），1 支付宝
 */
public class ApplyPresenRequest {
    public String accountType;
    public String cashAccount;
    public String cashMoney;
    public String payPassword;
    public String userId;
}
