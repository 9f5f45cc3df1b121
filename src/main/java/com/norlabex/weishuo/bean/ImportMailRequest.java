/*
 * Write-only holder of one list of PhoneDtoBean entries, filled through its single setter.
 */
package com.norlabex.weishuo.bean;

import java.util.List;

/**
 * 上传手机通讯录
 */
public class ImportMailRequest {
    private List<PhoneDtoBean> mailLists;

    public void setMailLists(List<PhoneDtoBean> mailLists) {
        this.mailLists = mailLists;
    }
}
