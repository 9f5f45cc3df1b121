/*
 * Holds an SMS verification code together with a merchant order number, both as plain strings.
 */
package com.norlabex.weishuo.bean.request;

public class EpayRequest {

    /**
     * Null until set; this class does not check the code's length or format.
     */
    private String smsCode;
    private String merOrderNo;

    public String getMerOrderNo() {
        return merOrderNo;
    }

    public void setMerOrderNo(String merOrderNo) {
        this.merOrderNo = merOrderNo;
    }

    public String getSmsCode() {
        return smsCode;
    }

    public void setSmsCode(String smsCode) {
        this.smsCode = smsCode;
    }
}
