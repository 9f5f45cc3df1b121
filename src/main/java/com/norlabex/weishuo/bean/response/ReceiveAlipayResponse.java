/*
 * Alipay red packet history nested three levels deep. data holds the total in allMoney and a
 * details page, and that page holds the page count and the records. Each record gives a nickname,
 * a date and an amount, all as strings.
 */
package com.norlabex.weishuo.bean.response;

import java.util.List;

/**
 * 收到 / 发出的支付宝红包（分页），allMoney 为合计金额
 */
public class ReceiveAlipayResponse {
    public int retCode;
    public String message;
    public DataBean data;

    public static class DataBean {
        /**
         * The total is kept as the string received, not parsed into a number.
         */
        public String allMoney;
        public DetailsBean details;

        public static class DetailsBean {
            public int pages;
            public List<RecordsBean> records;

            public static class RecordsBean {
                private String nickName;
                private String date;
                private String money;

                public String getNickName() {
                    return nickName;
                }

                public String getDate() {
                    return date;
                }

                public String getMoney() {
                    return money;
                }
            }
        }
    }
}
