/*
 * Sent red packets: total amount as a string plus one page of records, reusing the same
 * RecordsBean type as the received-packet list.
 */
package com.norlabex.weishuo.bean.response;

import com.norlabex.weishuo.bean.RecordsBean;

import java.util.List;

/**
 * 发出的红包记录（分页）和总金额
 */
public class SendRedbagRecordResponse {
    public int retCode;
    public String message;
    public DataBean data;

    public static class DataBean {
        public String allMoney;
        public SendRedPackDetailsBean sendRedPackDetails;

        public static class SendRedPackDetailsBean {
            public int pages;
            public List<RecordsBean> records;
        }
    }
}
