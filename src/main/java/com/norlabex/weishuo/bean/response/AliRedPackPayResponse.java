/*
 * Response of a red-packet payment order with getters only. Unlike most response models here it
 * has no message, just an int return code and data holding the order string and the packet id.
 */
package com.norlabex.weishuo.bean.response;

/**
 * 支付宝发红包下单返回：orderString 交给 PayTask，redPackId 为红包 id
 */
public class AliRedPackPayResponse {
    private int retCode;
    private DataBean data;

    public int getRetCode() {
        return retCode;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String orderString;
        private String redPackId;

        public String getOrderString() {
            return orderString;
        }

        public String getRedPackId() {
            return redPackId;
        }
    }
}
