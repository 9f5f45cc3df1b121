/*
 * Withdrawal details, all strings, including the fee and both creation and audit times; state is a
 * string code.
 */
package com.norlabex.weishuo.entity;

/**
 * 提现详情。state：0 已申请，1 已到账，2 审核拒绝，3 审核通过
 */
public class WithdrawDetailEntity {

    public String accountType;
    public String cashMoney;
    public String serviceFee;
    public String createTime;
    public String auditTime;
    public String state;

}
