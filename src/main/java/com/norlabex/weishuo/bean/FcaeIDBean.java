/*
 * Holds a response with message, code, sequence number and time, and a nested ResulrBean in
 * result, all as public fields.
 */
package com.norlabex.weishuo.bean;

public class FcaeIDBean {

    public String msg;
    public String code;
    public String bizSeqNo;
    public String transactionTime;
    public ResulrBean result;
}
