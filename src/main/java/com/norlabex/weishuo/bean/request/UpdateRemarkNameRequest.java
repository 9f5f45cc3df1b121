/*
 * Request body with the new remark and two user ids.
 */
package com.norlabex.weishuo.bean.request;

/**
 * 修改好友备注：userId 为好友，updateUserId 为自己
 */
public class UpdateRemarkNameRequest {
    public String remarkName;
    public String userId;
    public String updateUserId;
}
