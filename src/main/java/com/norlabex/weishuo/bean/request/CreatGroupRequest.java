/*
 * Write-only request body for creating a group, filled through setters only. It carries the name,
 * description, member limit, owner, member list, the members' avatar paths and three boolean
 * policies. The boolean fields default to false when their setters are not called, and maxusers is
 * a String even though it holds a count.
 */
package com.norlabex.weishuo.bean.request;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 创建群组
 */
public class CreatGroupRequest {
    private String groupname;
    private String desc;
    private String maxusers;
    /**
     * 加群是否需要群主同意
     */
    private boolean approval;
    /**
     * 群主手机号
     */
    private String owner;
    private List<String> members;
    /**
     * 是否允许群成员邀请人加入此群
     */
    private boolean allowinvites;
    /**
     * Kept separate from members; nothing here ties each avatar path to a member by position.
     */
    private List<String> userHeadPathList;
    /**
     * public 是关键字，json 中的字段名为 public
     */
    @SerializedName("public")
    private boolean publicX;

    public void setGroupname(String groupname) {
        this.groupname = groupname;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setMaxusers(String maxusers) {
        this.maxusers = maxusers;
    }

    public void setApproval(boolean approval) {
        this.approval = approval;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public void setMembers(List<String> members) {
        this.members = members;
    }

    public void setAllowinvites(boolean allowinvites) {
        this.allowinvites = allowinvites;
    }

    public void setUserHeadPathList(List<String> userHeadPathList) {
        this.userHeadPathList = userHeadPathList;
    }

    public void setPublicX(boolean publicX) {
        this.publicX = publicX;
    }
}
