/*
 * Public paging fields with setters for pageNo and userId only; yearMonth is set on the field
 * directly. An int pageNo left unset is 0, below the first page.
 */
package com.norlabex.weishuo.bean.request;

/**
 * 分页查询记录（红包、充值、提现、账单），页码从 1 开始；yearMonth 为账单的月份筛选
 */
public class ReceiveRedPackLogRequest {
    public int pageNo;
    public String userId;
    public String yearMonth;

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
