/*
 * Group member list: a result code and members of the shared GroupUserListBean type, exposed
 * read-only.
 */
package com.norlabex.weishuo.bean.response;

import com.norlabex.weishuo.bean.GroupUserListBean;

import java.util.List;

/**
 * 群成员列表
 */
public class GroupUserListResponse {
    private int retCode;
    private List<GroupUserListBean> data;

    public int getRetCode() {
        return retCode;
    }

    public List<GroupUserListBean> getData() {
        return data;
    }
}
