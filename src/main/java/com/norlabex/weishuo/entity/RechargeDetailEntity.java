/*
 * Plain public fields for one recharge, all strings as displayed.
 */
package com.norlabex.weishuo.entity;

/**
 * 充值详情：金额、时间、充值方式、充值后的余额
 */
public class RechargeDetailEntity {

    public String amount;
    public String rechargeTime;
    public String rechargeType;
    public String balance;

}
