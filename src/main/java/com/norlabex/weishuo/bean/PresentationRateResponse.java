/*
 * Response model whose data carries the balance and the fee rate, both as strings rather than
 * numbers.
 */
package com.norlabex.weishuo.bean;

/**
 * 可提现金额和手续费率
 */
public class PresentationRateResponse {
    public int retCode;
    public String message;
    public DataBean data;

    public static class DataBean {
        public String balance;
        public String rate;
    }
}
