/*
 * Write-only body naming an application id and its decision, both strings, set through setters.
 */
package com.norlabex.weishuo.bean.request;

/**
 * 处理好友申请：status 1 同意，2 拒绝
 */
public class UserApplyStatusRequest {
    private String id;
    private String status;

    public void setId(String id) {
        this.id = id;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
