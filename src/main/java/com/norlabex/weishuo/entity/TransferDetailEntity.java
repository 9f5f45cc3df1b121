/*
 * Plain holder of eleven String fields with no logic; a separate stateDict text field sits
 * alongside state.
 */
package com.norlabex.weishuo.entity;

public class TransferDetailEntity {

    public String amount;
    public String backTime;
    public String createTime;
    public String id;
    public String receiveId;
    public String receiveTime;
    public String remark;
    public String state;
    public String stateDict;
    public String transferTime;
    public String userId;


}
