/*
 * The user's bank cards: a result code, a message and a list of cards with id, bank name, type,
 * full number and last four digits. logo is public and has no getter, unlike the other card
 * fields.
 */
package com.norlabex.weishuo.bean.response;

import java.util.List;

/**
 * 我的银行卡
 */
public class UserBankListResponse {
    public int retCode;
    public String message;
    public List<DataBean> data;

    public static class DataBean {
        private String bankId;
        private String bankName;
        /**
         * 卡类型，如借记卡
         */
        private String bankType;
        /**
         * The full number and the last four digits arrive separately; nothing here derives one
         * from the other.
         */
        private String bankNo;
        private String bankEndFourNumber;
        /**
         * 银行图标地址
         */
        public String logo;

        public String getBankId() {
            return bankId;
        }

        public String getBankName() {
            return bankName;
        }

        public String getBankType() {
            return bankType;
        }

        public String getBankNo() {
            return bankNo;
        }

        public String getBankEndFourNumber() {
            return bankEndFourNumber;
        }
    }
}
