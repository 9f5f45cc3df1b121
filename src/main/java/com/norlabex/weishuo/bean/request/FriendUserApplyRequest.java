/*
 * Write-only friend-request body: the sender's userName, the friend's friendUserName, the source
 * type and the remark, all set through setters.
 */
package com.norlabex.weishuo.bean.request;

/**
 * 好友申请：type 为添加来源，remark 为验证消息
 */
public class FriendUserApplyRequest {
    private String userName;
    private String type;
    private String remark;
    private String friendUserName;

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setFriendUserName(String friendUserName) {
        this.friendUserName = friendUserName;
    }
}
