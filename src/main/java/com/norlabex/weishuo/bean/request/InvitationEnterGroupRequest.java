/*
 * Request body with getters and setters for the group id, the inviter's id and the username of the
 * person joining.
 */
package com.norlabex.weishuo.bean.request;

/**
 * 申请 / 邀请入群：userName 为入群人的手机号，invitationUserId 为邀请人的 id
 */
public class InvitationEnterGroupRequest {
    private String groupId;
    private String invitationUserId;
    private String userName;

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getInvitationUserId() {
        return invitationUserId;
    }

    public void setInvitationUserId(String invitationUserId) {
        this.invitationUserId = invitationUserId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
