/*
 * Response of the top-up order call; the nested data exposes its order string through a getter
 * only.
 */
package com.norlabex.weishuo.bean;

/**
 * 充值下单返回，orderString 交给对应的支付渠道
 */
public class OrderStrResponse {
    public int retCode;
    public String message;
    public DataBean data;

    public static class DataBean {
        private String orderString;

        public String getOrderString() {
            return orderString;
        }
    }
}
