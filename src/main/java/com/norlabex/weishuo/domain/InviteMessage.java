/*
 * Mutable holder for one friend or group invitation. Only the row id, from, the group fields,
 * reason and status go through DemoDBManager. The other fields live only in memory and are filled
 * from the server's group request data, so a message read back from the database has them all
 * null. Two status fields coexist: the enum for local state, and satte for the server's string
 * code.
 */
package com.norlabex.weishuo.domain;

/**
 * 好友邀请 / 入群邀请消息。本地库只存 from、群信息、reason 和 status，
 * 头像、来源、申请时间等由入群申请列表接口填入
 */
public class InviteMessage {
    /**
     * 本地库的行 id
     */
    private int id;
    /**
     * The sender's user name; deleteMessage removes rows by this value.
     */
    private String from;
    private String groupId;
    private String groupName;
    private String groupInviter;
    private String reason;
    /**
     * Null on a new object, and saveMessage calls ordinal() on it, so it must be set before
     * saving.
     */
    private InviteMessageStatus status;
    /**
     * Avatar address; held in memory only and not stored locally.
     */
    private String avator;
    private String source;
    private String applyTime;
    private String nickName;
    /**
     * Set from the inviter's nickname in the group request data; held in memory only.
     */
    private String invitationNickName;
    /**
     * 服务端的入群申请 id
     */
    private String applyId;
    /**
     * 服务端的处理状态：0 未处理，1 已同意，2 已拒绝，3 已过期
     */
    private String satte;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getGroupInviter() {
        return groupInviter;
    }

    public void setGroupInviter(String groupInviter) {
        this.groupInviter = groupInviter;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public InviteMessageStatus getStatus() {
        return status;
    }

    public void setStatus(InviteMessageStatus status) {
        this.status = status;
    }

    public String getAvator() {
        return avator;
    }

    public void setAvator(String avator) {
        this.avator = avator;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getApplyTime() {
        return applyTime;
    }

    public void setApplyTime(String applyTime) {
        this.applyTime = applyTime;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getInvitationNickName() {
        return invitationNickName;
    }

    public void setInvitationNickName(String invitationNickName) {
        this.invitationNickName = invitationNickName;
    }

    public String getApplyId() {
        return applyId;
    }

    /**
     * The server's request id, separate from the local row id.
     */
    public void setApplyId(String applyId) {
        this.applyId = applyId;
    }

    public String getSatte() {
        return satte;
    }

    public void setSatte(String satte) {
        this.satte = satte;
    }

    /**
     * 本地库按序号（ordinal）保存，顺序不能改
     */
    public enum InviteMessageStatus {
        /**
         * 收到好友邀请
         */
        BEINVITEED,
        /**
         * 收到入群申请
         */
        BEAPPLYED,
        /**
         * 已同意
         */
        AGREED,
        /**
         * 已拒绝
         */
        REFUSED,
        /**
         * 收到入群邀请
         */
        GROUPINVITATION
    }
}
