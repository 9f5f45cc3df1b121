/*
 * Group join requests: a result code and a list in which each entry names the group, the invitee,
 * the inviter and a state code. Each entry also carries the request id to send back when the
 * request is handled. All of it is read-only through getters.
 */
package com.norlabex.weishuo.bean.response;

import java.util.List;

/**
 * 入群申请列表：invitationNickName 邀请 nickName 加入 groupName
 */
public class GroupApplyListReponse {
    private int retCode;
    private List<DataBean> data;

    public int getRetCode() {
        return retCode;
    }

    public List<DataBean> getData() {
        return data;
    }

    /**
     * InviteMessage has setters matching these fields (applyId, groupId, groupName, nickName,
     * invitationNickName, source, applyTime, satte), so an entry can be copied into it.
     */
    public static class DataBean {
        /**
         * 申请 id，处理申请时回传
         */
        private String id;
        private String groupId;
        private String groupName;
        private String headPath;
        private String nickName;
        private String invitationNickName;
        private String source;
        /**
         * applyTime and state are kept as strings; state holds "0" to "3" as described below, not
         * an int.
         */
        private String applyTime;
        /**
         * 0 未处理，1 已同意，2 已拒绝，3 已过期
         */
        private String state;

        public String getId() {
            return id;
        }

        public String getGroupId() {
            return groupId;
        }

        public String getGroupName() {
            return groupName;
        }

        public String getHeadPath() {
            return headPath;
        }

        public String getNickName() {
            return nickName;
        }

        public String getInvitationNickName() {
            return invitationNickName;
        }

        public String getSource() {
            return source;
        }

        public String getApplyTime() {
            return applyTime;
        }

        public String getState() {
            return state;
        }
    }
}
