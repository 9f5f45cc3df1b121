package com.norlabex.weishuo.bean;

/**
 * 充值下单：payType 1 支付宝，2 微信，3 银行卡（带 bankId）
 */
public class OrderStrRequest {
    public String totalFee;
    public String userId;
    public String payType;
    public String bankId;
}
