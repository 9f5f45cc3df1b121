/*
 * Holds the nested result of FcaeIDBean: sequence number, time, success text, face id and order
 * number.
 */
package com.norlabex.weishuo.bean;

public class ResulrBean {

    public String bizSeqNo;
    public String transactionTime;
    public String success;
    public String faceId;
    public String orderNo;

}
