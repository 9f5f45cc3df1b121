/*
 * Public string fields for a payment order: app id, partner id, prepay id, nonce, timestamp and
 * signature.
 */
package com.norlabex.weishuo.bean;

/**
 * 微信支付下单参数
 */
public class WeiXinParams {
    public String appid;
    public String partnerid;
    public String prepayid;
    public String noncestr;
    public String timestamp;
    public String sign;
}
