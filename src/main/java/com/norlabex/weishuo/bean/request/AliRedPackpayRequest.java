/*
 * Collects the fields of a red-packet payment request: sender id, packet type, remark, packet
 * count, receiver id and total fee. Every value is a string with a plain getter and setter and no
 * check on format or range.
 */
package com.norlabex.weishuo.bean.request;

public class AliRedPackpayRequest {

    private String userId;
    private String redPackType;
    private String remark;
    /**
     * The count is text, so any number check must happen before it is set.
     */
    private String packNum;
    private String receiveId;
    /**
     * The amount is also kept as text, with no rounding or unit conversion here.
     */
    private String totalFee;

    public String getTotalFee() {
        return totalFee;
    }

    public void setTotalFee(String totalFee) {
        this.totalFee = totalFee;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getPackNum() {
        return packNum;
    }

    public void setPackNum(String packNum) {
        this.packNum = packNum;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getRedPackType() {
        return redPackType;
    }

    public void setRedPackType(String redPackType) {
        this.redPackType = redPackType;
    }

    public String getReceiveId() {
        return receiveId;
    }

    public void setReceiveId(String receiveId) {
        this.receiveId = receiveId;
    }
}
