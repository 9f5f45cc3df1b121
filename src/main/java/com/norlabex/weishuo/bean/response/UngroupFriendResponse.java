/*
 * Friends not yet in the group: a result code plus, for each friend, phone number, avatar path,
 * nickname and remark name, all read-only through getters.
 */
package com.norlabex.weishuo.bean.response;

import java.util.List;

/**
 * 还不在群里的好友
 */
public class UngroupFriendResponse {
    private int retCode;
    private List<DataBean> data;

    public int getRetCode() {
        return retCode;
    }

    public List<DataBean> getData() {
        return data;
    }

    /**
     * telephone is the only field here that identifies the friend; the others are for display.
     */
    public static class DataBean {
        private String telephone;
        private String headPath;
        private String nickName;
        private String remarkName;

        public String getTelephone() {
            return telephone;
        }

        public String getHeadPath() {
            return headPath;
        }

        public String getNickName() {
            return nickName;
        }

        public String getRemarkName() {
            return remarkName;
        }
    }
}
