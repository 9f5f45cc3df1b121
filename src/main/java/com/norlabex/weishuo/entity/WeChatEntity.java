/*
 * WeChat pay order parameters held as strings; the field names follow WeChat's own response keys.
 */
package com.norlabex.weishuo.entity;

/**
 * 微信支付下单参数，字段名与微信统一下单返回一致
 */
public class WeChatEntity {

    public String appid;
    public String mch_id;
    public String prepay_id;
    public String nonce_str;
    public String timestamp;
    public String sign;

}
