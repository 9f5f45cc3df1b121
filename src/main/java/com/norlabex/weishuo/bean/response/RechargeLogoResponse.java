/*
 * Recharge history whose page sits two levels deep: data (DataBeanX) wraps another data (DataBean)
 * holding the page count and records. Each record has a remark, an amount and a time, all strings
 * read through getters.
 */
package com.norlabex.weishuo.bean.response;

import java.util.List;

/**
 * 充值记录（分页），分页数据在 data.data 中
 */
public class RechargeLogoResponse {
    public int retCode;
    public String message;
    public DataBeanX data;

    public static class DataBeanX {
        /**
         * Reached as response.data.data; the outer level carries nothing else.
         */
        public DataBean data;

        public static class DataBean {
            public int pages;
            public List<RecordsBean> records;

            public static class RecordsBean {
                private String remark;
                private String rechargeMoney;
                private String rechargeTime;

                public String getRemark() {
                    return remark;
                }

                public String getRechargeMoney() {
                    return rechargeMoney;
                }

                public String getRechargeTime() {
                    return rechargeTime;
                }
            }
        }
    }
}
