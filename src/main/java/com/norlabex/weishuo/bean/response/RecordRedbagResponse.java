/*
 * Received red packets: totals (amount, best-luck count, received count, all strings) beside one
 * page of records using the shared RecordsBean type.
 */
package com.norlabex.weishuo.bean.response;

import com.norlabex.weishuo.bean.RecordsBean;

import java.util.List;

/**
 * 收到的红包记录（分页）和合计：总金额、手气最佳次数、收到个数
 */
public class RecordRedbagResponse {
    public int retCode;
    public String message;
    public DataBean data;

    public static class DataBean {
        public String allMoney;
        public String isBestCount;
        public String receiveCount;
        public DetailPageBean detailPage;

        public static class DetailPageBean {
            public int pages;
            public List<RecordsBean> records;
        }
    }
}
