/*
 * One page of withdrawal records: a result code and message at the top, then data with the total
 * page count and this page's records. Each record exposes its account type, account, amount, time
 * and state as strings, through getters only.
 */
package com.norlabex.weishuo.bean.response;

import java.util.List;

/**
 * 提现记录（分页）
 */
public class ExtractListResponse {
    public int retCode;
    public String message;
    public DataBean data;

    public static class DataBean {
        /**
         * 总页数
         */
        public int pages;
        public List<RecordsBean> records;

        /**
         * Amount and time stay strings, so any arithmetic or date formatting happens in the
         * caller.
         */
        public static class RecordsBean {
            private String accountType;
            private String cashAccount;
            private String cashMoney;
            private String cashTime;
            private String state;

            public String getAccountType() {
                return accountType;
            }

            public String getCashAccount() {
                return cashAccount;
            }

            public String getCashMoney() {
                return cashMoney;
            }

            public String getCashTime() {
                return cashTime;
            }

            public String getState() {
                return state;
            }
        }
    }
}
