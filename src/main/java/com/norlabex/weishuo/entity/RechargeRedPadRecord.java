/*
 * Holder for one record whose money and time values are Strings; isShowDate alone is a boolean and
 * defaults to false.
 */
package com.norlabex.weishuo.entity;

public class RechargeRedPadRecord {

    public String accountType;
    public String cashAccount;
    public String cashMoney;
    public String cashTime;
    public String id;
    public String rechargeMoney;
    public String rechargeTime;
    public String remark;
    public String state;
    public String yearMonth;
    public boolean isShowDate;

}
