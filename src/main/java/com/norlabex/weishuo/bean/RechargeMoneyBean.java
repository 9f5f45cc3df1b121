/*
 * Holds one recharge option as an integer amount, a display label and a selected flag.
 */
package com.norlabex.weishuo.bean;

public class RechargeMoneyBean {

    private int rechargeMoney;
    private String rechargeMoneyName;
    /**
     * Starts false. The class does nothing to stop several options from being selected at once.
     */
    private boolean select;

    public int getRechargeMoney() {
        return rechargeMoney;
    }

    public void setRechargeMoney(int rechargeMoney) {
        this.rechargeMoney = rechargeMoney;
    }

    public String getRechargeMoneyName() {
        return rechargeMoneyName;
    }

    public void setRechargeMoneyName(String rechargeMoneyName) {
        this.rechargeMoneyName = rechargeMoneyName;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
