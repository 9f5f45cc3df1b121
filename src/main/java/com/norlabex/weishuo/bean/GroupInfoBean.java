/*
 * Wraps a group-info reply as a message, an integer return code and a nested DataBean. DataBean
 * holds the group's owner nickname, QR code and member, admin and blocked counts as strings. It
 * also turns a stored string into the muted-group boolean.
 */
package com.norlabex.weishuo.bean;

import android.text.TextUtils;

public class GroupInfoBean {

    /**
     * Null until set, so callers should check it before reading any group detail.
     */
    private DataBean data;
    private String message;
    private int retCode;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getRetCode() {
        return retCode;
    }

    public void setRetCode(int retCode) {
        this.retCode = retCode;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * All counts are kept as text, so no numeric check or conversion happens here.
     */
    public static class DataBean {

        private String groupOwnerNickName;
        private String groupAdminUserNum;
        private String groupQrCode;
        private String groupUserNum;
        private String groupBlockUserNum;

        /**
         * These two fields are public and have no accessors, unlike the private fields around
         * them.
         */
        public String remarkName;
        public String isAddFriend;
        private String isForbiddenWords;

        public String getGroupOwnerNickName() {
            return groupOwnerNickName;
        }

        public void setGroupOwnerNickName(String groupOwnerNickName) {
            this.groupOwnerNickName = groupOwnerNickName;
        }

        public String getGroupQrCode() {
            return groupQrCode;
        }

        public void setGroupQrCode(String groupQrCode) {
            this.groupQrCode = groupQrCode;
        }

        public String getGroupUserNum() {
            return groupUserNum;
        }

        public void setGroupUserNum(String groupUserNum) {
            this.groupUserNum = groupUserNum;
        }

        public String getGroupAdminUserNum() {
            return groupAdminUserNum;
        }

        public void setGroupAdminUserNum(String groupAdminUserNum) {
            this.groupAdminUserNum = groupAdminUserNum;
        }

        public String getGroupBlockUserNum() {
            return groupBlockUserNum;
        }

        public void setGroupBlockUserNum(String groupBlockUserNum) {
            this.groupBlockUserNum = groupBlockUserNum;
        }

        /**
         * Only the exact string "1" gives true. Null or "" return false at once, and any other
         * value, such as "0" or "true", fails equals("1") and also gives false.
         */
        public boolean getIsForbiddenWords() {
            if (TextUtils.isEmpty(isForbiddenWords)) return false;
            return isForbiddenWords.equals("1");
        }

        public void setIsForbiddenWords(String isForbiddenWords) {
            this.isForbiddenWords = isForbiddenWords;
        }
    }
}
